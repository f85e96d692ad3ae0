/*
 * Static helpers shared across screens: date formatting and parsing, choosing a status icon from a
 * form record's integer flags, setting up RecyclerViews, managing media files under the app's
 * private files directory, rendering PDF pages, the language picker, and turning views into
 * bitmaps. The language flow works in steps: getLanguages builds the choices, setAppLocale applies
 * one, and saveLocale stores it in the "Language" preferences that getLangLocale and getLangID
 * read back. The image path also runs in order: scaleBitmap resizes a bitmap, makePDF places it
 * between two text views in an offscreen layout attached to a RelativeLayout, and
 * loadBitmapFromView draws that layout into one bitmap.
 */
package com.quadetec.datatrakdirect.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.datatrakdirect.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonFunctions {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private CommonFunctions() {
    }

    /**
     * Chooses the pattern from view: 0 uses format1, 1 and 2 join format1 and format2 with a
     * space, and 3 and 4 use format2. Any other value keeps format1. For example, view 1 with
     * "dd/MM/yyyy" and "HH:mm" formats with "dd/MM/yyyy HH:mm".
     */
    public static String stringFromDate(Date dateVal, int view, String format1, String format2) {
        String format = format1;

        switch (view) {
            case 0:
                format = format1;
                break;
            case 1:
                format = format1 + " " + format2;
                break;
            case 2:
                format = format1 + " " + format2;
                break;
            case 3:
                format = format2;
                break;
            case 4:
                format = format2;
                break;
        }

        // Delegates to the private two-argument overload, which returns an empty string instead of
        // throwing.
        return stringFromDate(dateVal, format);
    }

    /**
     * Parses with the default locale, which setAppLocale can change. The ParseException is
     * swallowed, so text that does not match format returns null and callers must check for it.
     */
    public static Date dateFromStirng(String dateVal, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(dateVal);
        } catch (ParseException e) {
        }
        return date;
    }


    /**
     * Any exception thrown while formatting is swallowed and gives an empty string.
     */
    private static String stringFromDate(Date dateVal, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String stringVal = "";
        try {
            stringVal = dateFormat.format(dateVal);
        } catch (Exception ex) {
        }
        return stringVal;
    }


    /**
     * Checks the flags in priority order: reason_required, then col equal to 2 or 5, then
     * form_man_query, then form_sys_query, then col equal to 1, then the review range. The first
     * match wins. For example, a record with form_man_query set and col 1 gets the manual-query
     * icon, not the completed one.
     */
    public static Drawable getSatusIcon(Context context, JSONObject obj, String col) {
        Drawable icon = null;
        int reasonRequired = General.getIntFromObject(obj, "reason_required");
        int completed = General.getIntFromObject(obj, col);
        int manQuery = General.getIntFromObject(obj, "form_man_query");
        int sysQuery = General.getIntFromObject(obj, "form_sys_query");

        if (General.boolWithNumber(reasonRequired))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_redflag);
        else if (completed == 2)
            icon = ContextCompat.getDrawable(context, R.drawable.redx);
        else if (completed == 5)
            icon = ContextCompat.getDrawable(context, R.drawable.draft_new);
        else if (General.boolWithNumber(manQuery))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_manualquery);
        else if (General.boolWithNumber(sysQuery))
            icon = ContextCompat.getDrawable(context, R.drawable.ic_open);
        else if (completed == 1 && !General.boolWithNumber(sysQuery))
            icon = ContextCompat.getDrawable(context, R.drawable.gk_small);
        else if (completed >= 10 && completed <= 30) {
            // Works on the offset from 10, so statuses 10-14 and 20-24 both map to review icons
            // 1-5. For example, 22 gives offset 12 and review3. Statuses 15-19 and 25-30 fall to
            // the new-form icon.
            switch (completed - 10) {
                case 0:
                    icon = ContextCompat.getDrawable(context, R.drawable.review1);
                    break;
                case 1:
                    icon = ContextCompat.getDrawable(context, R.drawable.review2);
                    break;
                case 2:
                    icon = ContextCompat.getDrawable(context, R.drawable.review3);
                    break;
                case 3:
                    icon = ContextCompat.getDrawable(context, R.drawable.review4);
                    break;
                case 4:
                    icon = ContextCompat.getDrawable(context, R.drawable.review5);
                    break;
                case 10:
                    icon = ContextCompat.getDrawable(context, R.drawable.review1);
                    break;
                case 11:
                    icon = ContextCompat.getDrawable(context, R.drawable.review2);
                    break;
                case 12:
                    icon = ContextCompat.getDrawable(context, R.drawable.review3);
                    break;
                case 13:
                    icon = ContextCompat.getDrawable(context, R.drawable.review4);
                    break;
                case 14:
                    icon = ContextCompat.getDrawable(context, R.drawable.review5);
                    break;
                default:
                    icon = ContextCompat.getDrawable(context, R.drawable.ic_newform);
            }
        } else {
            // Reached when no flag is set and col is 0, 3, 4, 6-9, negative or above 30.
            icon = ContextCompat.getDrawable(context, R.drawable.ic_newform);
        }

        return icon;
    }

    /*
        Decorate RecyclerView
     */

    public static void decorateTable(Context c1, int divider, RecyclerView rv, RecyclerView.Adapter adapter) {
        // Vertical layout manager; each call replaces any manager set before.
        LinearLayoutManager manager = new LinearLayoutManager(c1);
        rv.setLayoutManager(manager);

        // Only divider 1 adds a line between rows. Item decorations accumulate, so every such call
        // on the same RecyclerView adds another one.
        if (divider == 1)
            rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), manager.getOrientation()));

        // The layout animation is set before the adapter, so the rows laid out for the new adapter
        // are animated.
        final LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(c1, R.anim.layout_anim);
        rv.setLayoutAnimation(animationController);
        rv.setAdapter(adapter);
    }

    //Horizontal RV
    public static void decHorTable(Context c1, int divider, RecyclerView rv, RecyclerView.Adapter adapter) {
        // Horizontal with reverseLayout set to true, so item 0 sits at the end edge and later
        // items extend toward the start.
        LinearLayoutManager manager = new LinearLayoutManager(c1, LinearLayoutManager.HORIZONTAL, true);
        rv.setLayoutManager(manager);

        final LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(c1, R.anim.layout_anim);
        rv.setLayoutAnimation(animationController);
        rv.setAdapter(adapter);
    }

    /**
     * Same vertical setup as decorateTable, but with no layout animation. It also calls
     * setHasFixedSize(true), which tells RecyclerView that adapter changes do not change its own
     * size, so it can skip measuring itself again.
     */
    public static void decorateTable2(Context c1, int divider, RecyclerView rv, RecyclerView.Adapter adapter) {
        rv.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(c1);
        rv.setLayoutManager(manager);

        if (divider == 1)
            rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), manager.getOrientation()));

        rv.setAdapter(adapter);
    }

    public static String[] getPINArray() {
        // A cycle of 11 pin names repeated five times, 55 entries in all, so index i and index i +
        // 11 give the same pin.
        return new String[]{"map_pin_blue_small", "map_pin_red_small", "map_pin_green_small",
                "map_pin_yellow_small", "map_pin_violet_small", "map_pin_purple_small",
                "map_pin_aqua_small", "map_pin_ltgreen_small", "map_pin_greenish_small",
                "map_pin_orange_small", "map_pin_pink_small", "map_pin_blue_small",
                "map_pin_red_small", "map_pin_green_small", "map_pin_yellow_small",
                "map_pin_violet_small", "map_pin_purple_small", "map_pin_aqua_small",
                "map_pin_ltgreen_small", "map_pin_greenish_small", "map_pin_orange_small",
                "map_pin_pink_small", "map_pin_blue_small", "map_pin_red_small",
                "map_pin_green_small", "map_pin_yellow_small", "map_pin_violet_small",
                "map_pin_purple_small", "map_pin_aqua_small", "map_pin_ltgreen_small",
                "map_pin_greenish_small", "map_pin_orange_small", "map_pin_pink_small",
                "map_pin_blue_small", "map_pin_red_small", "map_pin_green_small",
                "map_pin_yellow_small", "map_pin_violet_small", "map_pin_purple_small",
                "map_pin_aqua_small", "map_pin_ltgreen_small", "map_pin_greenish_small",
                "map_pin_orange_small", "map_pin_pink_small", "map_pin_blue_small",
                "map_pin_red_small", "map_pin_green_small", "map_pin_yellow_small",
                "map_pin_violet_small", "map_pin_purple_small", "map_pin_aqua_small",
                "map_pin_ltgreen_small", "map_pin_greenish_small", "map_pin_orange_small",
                "map_pin_pink_small"};
    }


    /*
        Multimedia

     */
    public static void clearMediaDirectory(Context context) {
        // Targets the same TK_Media folder under the private files directory that getFileLocal
        // reads from.
        File dir = new File(context.getFilesDir(), "TK_Media");
        if (dir.exists()) {
            // listFiles returns null when the path is not a readable directory. Only direct
            // children are deleted, and a child that is a non-empty directory stays. In that case
            // the folder delete fails and the failure is only logged.
            File[] children = dir.listFiles();
            if (children != null)
                for (File child : children)
                    child.delete();
            boolean del = dir.delete();
            if (!del)
                Log.e("Failed", "Failed To Delete");
        }
    }

    public static File getFileLocal(Context context, String fileName) {
        // Returns null instead of a File when the file does not exist, so callers must check
        // before opening it.
        File f = new File(context.getFilesDir(), String.format("TK_Media/%s", fileName));
        return f.exists() ? f : null;
    }

    public static void openRenderer(File file) {
        // Try-with-resources closes the renderer and then the descriptor, even when a page throws.
        try (ParcelFileDescriptor parcelFileDescriptor =
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor)) {

            int pageCount = pdfRenderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                // Each page is closed before the next openPage because PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = pdfRenderer.openPage(i)) {
                    // The bitmap takes the page's size in points, so a 595x842 page gives a
                    // 595x842 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    // A null clip and a null transform render the whole page, scaled to the
                    // bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                }
            }
        } catch (Exception ex) {
            // Failures such as an unreadable file or a file that is not a PDF are only logged.
            Log.e("", ex.toString());
        }
    }

    /*
        Languages

     */
    public static JSONArray getLanguages() {
        JSONArray langarray = new JSONArray();
        // Slot 0 is built by General.makeChoice from an empty text and -1. That matches the ID -1
        // that setAppLocale treats as a request for the device default.
        langarray.put(General.makeChoice("", -1, false));

        try {
            // LinkedHashMap keeps insertion order, so the order of these puts sets each language's
            // position and number. The names are distinct, so no entry overwrites another.
            Map<String, String> langmap = new LinkedHashMap<>();
            langmap.put("Afrikaans", "af");
            langmap.put("Albanian", "sq");
            langmap.put("Amharic", "am");
            langmap.put("Arabic", "ar");
            langmap.put("Armenian", "hy");
            langmap.put("Azerbaijani", "az");
            langmap.put("Basque", "eu");
            langmap.put("Belarusian", "be");
            langmap.put("Bengali", "bn");
            langmap.put("Bosnian", "bs");
            langmap.put("Bulgarian", "bg");
            langmap.put("Catalan", "ca");
            langmap.put("Cebuano", "ceb");
            langmap.put("Chinese (Simplified)", "zh-CN");
            langmap.put("Chinese (Standard)", "zh-TW");
            langmap.put("Corsican", "co");
            langmap.put("Croatian", "hr");
            langmap.put("Czech", "cs");
            langmap.put("Danish", "da");
            langmap.put("Dutch", "nl");
            langmap.put("English", "en");
            langmap.put("Esperanto", "eo");
            langmap.put("Estonian", "et");
            langmap.put("Finnish", "fi");
            langmap.put("French", "fr");
            langmap.put("Frisian", "fy");
            langmap.put("Galician", "gl");
            langmap.put("Georgian", "ka");
            langmap.put("German", "de");
            langmap.put("Greek", "el");
            langmap.put("Gujarati", "gu");
            langmap.put("Haitian", "ht");
            langmap.put("Hausa", "ha");
            langmap.put("Hawaiian", "haw");
            langmap.put("Hebrew", "he");
            langmap.put("Hindi", "hi");
            langmap.put("Hmong", "hmn");
            langmap.put("Hungarian", "hu");
            langmap.put("Icelandic", "is");
            langmap.put("Igbo", "ig");
            langmap.put("Indonesian", "id");
            langmap.put("Irish", "ga");
            langmap.put("Italian", "it");
            langmap.put("Japanese", "ja");
            langmap.put("Javanese", "jv");
            langmap.put("Kannada", "kn");
            langmap.put("Kazakh", "kk");
            langmap.put("Khmer", "km");
            langmap.put("Kinyarwanda", "rw");
            langmap.put("Korean", "ko");
            langmap.put("Kurdish", "ku");
            langmap.put("Kyrgyz", "ky");
            langmap.put("Lao", "lo");
            langmap.put("Latin", "la");
            langmap.put("Latvian", "lv");
            langmap.put("Lithuanian", "lt");
            langmap.put("Luxembourgish", "lb");
            langmap.put("Macedonian", "mk");
            langmap.put("Malagasy", "mg");
            langmap.put("Malay", "ms");
            langmap.put("Malayalam", "ml");
            langmap.put("Maltese", "mt");
            langmap.put("Maori", "mi");
            langmap.put("Marathi", "mr");
            langmap.put("Mongolian", "mn");
            langmap.put("Myanmar", "my");
            langmap.put("Nepali", "ne");
            langmap.put("Norwegian", "no");
            langmap.put("Nyanja", "ny");
            langmap.put("Odia", "or");
            langmap.put("Pashto", "ps");
            langmap.put("Persian", "fa");
            langmap.put("Polish", "pl");
            langmap.put("Portuguese", "pt");
            langmap.put("Punjabi", "pa");
            langmap.put("Romanian", "ro");
            langmap.put("Russian", "ru");
            langmap.put("Samoan", "sm");
            langmap.put("Scots Gaelic", "gd");
            langmap.put("Serbian", "sr");
            langmap.put("Sesotho", "st");
            langmap.put("Shona", "sn");
            langmap.put("Sindhi", "sd");
            langmap.put("Sinhala (Sinhalese)", "si");
            langmap.put("Slovak", "sk");
            langmap.put("Slovenian", "sl");
            langmap.put("Somali", "so");
            langmap.put("Spanish", "es");
            langmap.put("Sundanese", "su");
            langmap.put("Swahili", "sw");
            langmap.put("Swedish", "sv");
            langmap.put("Tagalog (Filipino)", "tl");
            langmap.put("Tajik", "tg");
            langmap.put("Tamil", "ta");
            langmap.put("Tatar", "tt");
            langmap.put("Telugu", "te");
            langmap.put("Thai", "th");
            langmap.put("Turkish", "tr");
            langmap.put("Turkmen", "tk");
            langmap.put("Ukrainian", "uk");
            langmap.put("Urdu", "ur");
            langmap.put("Uyghur", "ug");
            langmap.put("Uzbek", "uz");
            langmap.put("Vietnamese", "vi");
            langmap.put("Welsh", "cy");
            langmap.put("Xhosa", "xh");
            langmap.put("Yiddish", "yi");
            langmap.put("Yoruba", "yo");
            langmap.put("Zulu", "zu");


            // Values count from 0, so each language's value is its array index minus one. For
            // example, Afrikaans at index 1 gets value 0, text "Afrikaans (af)" and lCode "af".
            // Inserting a language shifts every later value, which changes what an ID already
            // saved by saveLocale refers to.
            int counter = 0;
            for (Map.Entry<String, String> entry : langmap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", String.format("%s (%s)", key, value));
                jsonObject.put("value", counter);
                jsonObject.put("lCode", value);

                langarray.put(jsonObject);

                counter += 1;
            }

        } catch (Exception ex) {
            // On failure the array keeps the blank entry and any languages added before the error.
            Log.e("GetLang", ex.toString());
        }

        return langarray;
    }

    public static void saveLocale(Context currentActivity, String lCode, int id) {
        // apply() writes to disk asynchronously but updates the in-memory values at once, so the
        // getters below see the new values right away.
        SharedPreferences.Editor editor = currentActivity.getSharedPreferences("Language", Context.MODE_PRIVATE).edit();
        editor.putString("lCode", lCode);
        editor.putInt("ID", id);
        editor.apply();
    }

    public static String getLangLocale(Context currentActivity) {
        SharedPreferences langPref = currentActivity.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // Returns null until a language code has been saved.
        return langPref.contains("lCode") ? langPref.getString("lCode", null) : null;
    }

    public static int getLangID(Context currentActivity) {
        SharedPreferences langPref = currentActivity.getSharedPreferences("Language", Context.MODE_PRIVATE);
        // Checks for lCode, not ID, so it returns -1 whenever no code is stored.
        return langPref.contains("lCode") ? langPref.getInt("ID", -1) : -1;
    }

    /**
     * Returns true after applying and saving. If anything throws, it shows an alert and returns
     * false, and nothing is saved, because saveLocale runs only after the configuration update.
     */
    public static boolean setAppLocale(Context currentActivity, String lCode, int id) {
        Locale mlocale = null;
        try {
            // ID -1, the blank choice, ignores lCode and uses getDefaultLocale. Any other ID
            // parses lCode as a language tag, so "zh-CN" gives Chinese with region CN.
            if (id == -1)
                mlocale = getDefaultLocale();
            else
                mlocale = Locale.forLanguageTag(lCode);

            // Also sets the JVM default, which the SimpleDateFormat calls in this class use
            // because they pass no locale.
            Locale.setDefault(mlocale);

            Resources res = currentActivity.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(mlocale);
            // Updates this context's resources in place; text already set on existing views is not
            // changed by this call.
            res.updateConfiguration(config, res.getDisplayMetrics());

            // Stores the lCode and id as passed, including when id -1 chose the device default.
            saveLocale(currentActivity, lCode, id);

            return true;
        } catch (Exception ex) {
            Utilities.showAlert(currentActivity, "Oops!!", "Failed to update Language");
            Log.e("ChangeLang", ex.toString());
            return false;
        }
    }

    public static Locale getDefaultLocale() {
        ArrayList<String> LAnguages = new ArrayList<>(Arrays.asList("en", "es", "de", "fr", "zh", "ja"));
        // Reads the device configuration through Resources.getSystem(), so an app-level locale
        // change does not affect the result.
        String lCode = Resources.getSystem().getConfiguration().locale.toString();

        String matchLang= "en";

        for (String itm : LAnguages) {
            // Substring match, with the first hit in list order winning. For example, "de_DE"
            // gives "de" and "zh_CN_#Hans" gives "zh". With no hit, English is used.
            if (lCode.contains(itm)) {
                matchLang = itm;
                break;
            }
        }

        return new Locale(matchLang);

    }

    /*
           Image to PDF:
    */


    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        // Draws into a new ARGB_8888 bitmap of the target size and leaves the source bitmap
        // unchanged.
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        Canvas scaledCanvas = new Canvas(scaledBitmap);

        Matrix matrix = new Matrix();
        // The x and y factors are independent, so the aspect ratio is not kept. For example,
        // scaling 400x200 to 200x200 gives 0.5 horizontally and 1.0 vertically.
        matrix.setScale((float) newWidth / bitmapToScale.getWidth(), (float) newHeight / bitmapToScale.getHeight());
        scaledCanvas.drawBitmap(bitmapToScale, matrix, new Paint());

        return scaledBitmap;
    }

    public static Bitmap makePDF(Bitmap scaledBitmap, Context context, RelativeLayout rl) {
        LinearLayout pdfLayout = new LinearLayout(context);
        pdfLayout.setOrientation(LinearLayout.VERTICAL);

        // Ensures the layout is at least as wide as the image.
        pdfLayout.setMinimumWidth(scaledBitmap.getWidth());

        TextView tv1 = new TextView(context);

        tv1.setText("AmFine \n Am Fine");
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        pdfLayout.addView(tv1, params);

        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(scaledBitmap);

        // The image view is given the bitmap's exact pixel size.
        pdfLayout.addView(imageView, new LinearLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight()));

        TextView tv2 = new TextView(context);
        tv2.setText("AmFine \n Am Fine");
        pdfLayout.addView(tv2, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Adding the layout to rl gives its views a parent. Setting it to GONE keeps it off
        // screen, while the manual measure, layout and draw below still produce the bitmap.
        rl.addView(pdfLayout);

        pdfLayout.setVisibility(View.GONE);

        // measure(0, 0) passes the UNSPECIFIED measure spec on both axes, so the layout takes its
        // content size.
        pdfLayout.measure(0, 0);

        return loadBitmapFromView(pdfLayout);
    }

    private static Bitmap loadBitmapFromView(View v) {

        // Uses the measured size, so measure must have run first. An unmeasured view reports 0x0,
        // and createBitmap throws for a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);

        // Lays out the view and its children at the measured size so draw has bounds to paint in.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        v.draw(c);
        return b;
    }


}
