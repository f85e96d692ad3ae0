/*
 * Static helpers shared by the form screens. They pull typed values out of org.json objects with
 * fixed fallbacks, convert dates and numbers by small format codes, build choice lists in the
 * text/value/visible shape, and style buttons and borders with GradientDrawable. Many field
 * helpers walk the pages and also the column fields kept in each table view's first colArray
 * entry, so a table's columns are found only once its view is built. The form-render helpers read
 * and drive state on FormRenderFragment, such as query and lock icons, the review toolbar and PV
 * reruns. Many methods catch exceptions, log them under TAG and return a default or partial result
 * instead of throwing.
 */
package com.quadetec.datatrakdirect.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.models.ConditionalAction;
import com.quadetec.datatrakdirect.models.Constants;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Form;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.models.Page;
import com.quadetec.datatrakdirect.tools.NormTableView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class General {

    private static final String TAG = "General";

    /**
     * Private so the class is used only through its static helpers.
     */
    private General() {
    }


    /**
     * Builds a new array with array1's items followed by array2's, and leaves both inputs
     * unchanged. A null array1 counts as empty, but array2 must not be null: its length() is read
     * without a check, and the exception goes to the caller.
     */
    public static JSONArray concatJSONArray(JSONArray array1, JSONArray array2) throws Exception {

        if (array1 == null)
            array1 = new JSONArray();

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < array1.length(); i++) {
            jsonArray.put(array1.get(i));

        }

        for (int i = 0; i < array2.length(); i++) {
            jsonArray.put(array2.get(i));

        }

        return jsonArray;
    }

    /**
     * Picks the pattern from fmtChk. 1 or 2 join the date and time patterns with a space, 3 or 4
     * use the time pattern alone, and any other value uses the date pattern alone. For example
     * dfmt MM-dd-yyyy, tfmt HH:mm and fmtChk 2 give MM-dd-yyyy HH:mm. Locale.ENGLISH keeps month
     * and AM/PM text the same whatever the device language.
     */
    public static String dateToString(Date date, int fmtChk, String dfmt, String tfmt) {
        String dformat = dfmt;
        if (fmtChk == 1 || fmtChk == 2)
            dformat = String.format("%s %s", dfmt, tfmt);
        else if (fmtChk == 3 || fmtChk == 4)
            dformat = tfmt;

        SimpleDateFormat formatter = new SimpleDateFormat(dformat, Locale.ENGLISH);
        return formatter.format(date);
    }

    /**
     * Reverse of dateToString, with the same fmtChk choice of pattern. Text that the chosen
     * pattern cannot parse gives null rather than an exception, so callers must check for null.
     */
    public static Date dateFromString(String fldC, int fmtChk, String dfmt, String tfmt) {
        String dformat = dfmt;

        if (fmtChk == 1 || fmtChk == 2) {
            dformat = String.format("%s %s", dfmt, tfmt);
        } else if (fmtChk == 3 || fmtChk == 4)
            dformat = tfmt;

        SimpleDateFormat formatter = new SimpleDateFormat(dformat, Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(fldC);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * Reads a key as an int whatever JSON type holds it. A null object or a missing key gives 0. A
     * value that is present but cannot be converted, or any exception, gives -1, so 0 and -1 mean
     * different things. Booleans map to 1 or 0, and strings go through
     * Utilities.convertStringNumber. Long, Float and Double are narrowed with intValue, which
     * truncates toward zero: 3.9 becomes 3 and -2.7 becomes -2.
     */
    public static int getIntFromObject(JSONObject json, String key) {
        int rvalue = 0;
        if (json != null && json.has(key)) {
            try {
                Object object = json.get(key);
                if (object instanceof Boolean) {
                    Boolean bvalue = (Boolean) object;
                    rvalue = bvalue ? 1 : 0;
                } else if (object instanceof String) {
                    String string = (String) object;
                    rvalue = Utilities.convertStringNumber(string);
                } else if (object instanceof Integer) {
                    rvalue = (Integer) object;
                } else if (object instanceof Long) {
                    Long ivalue = (Long) object;
                    rvalue = ivalue.intValue();
                } else if (object instanceof Float) {
                    Float fvalue = (Float) object;
                    rvalue = fvalue.intValue();
                } else if (object instanceof Double) {
                    Double dvalue = (Double) object;
                    rvalue = dvalue.intValue();
                } else if (object instanceof JSONObject) {
                    // A nested object cannot be read as a number.
                    rvalue = -1;
                } else if (object == null) {
                    rvalue = -1;
                } else {
                    // Reached for any other value type, including the JSONObject.NULL sentinel,
                    // which is a non-null object; both branches give -1.
                    if (object.equals("null")) {
                        rvalue = -1;
                    } else {
                        rvalue = -1;
                    }
                }
            } catch (Exception e) {
                rvalue = -1;
                Log.e(TAG, key + e.toString());
            }
        }
        return rvalue;
    }

    /**
     * Scans in order and returns the first object whose key, read through getIntFromObject, equals
     * value. It returns null when none matches or the scan throws, which includes a null
     * ptChoices. A missing key reads as 0, so searching for value 0 also matches objects that lack
     * the key. Searching for -1 matches objects whose key holds something that is not a number.
     */
    public static JSONObject findDictKeyNumber(JSONArray ptChoices, String key, int value) {
        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < ptChoices.length(); i++) {
                JSONObject temp = ptChoices.getJSONObject(i);
                if (temp != null) {
                    int tValue = getIntFromObject(temp, key);
                    if(tValue == value){
                        jsonObject = temp;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, key +ex.toString());
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Never returns null. A null parent, a missing key or a value that is not an array all give a
     * fresh empty array, so callers can iterate the result without checks.
     */
    public static JSONArray getJsonArrayFormObject(JSONObject pObj, String key) {
        JSONArray jsonArray = new JSONArray();
        if (pObj != null && pObj.has(key)) {

            try {
                jsonArray = pObj.getJSONArray(key);
            } catch (JSONException e) {

                Log.e(TAG, key + e.toString());
                jsonArray = new JSONArray();
            }

        } else {

            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    /**
     * Object counterpart of getJsonArrayFormObject: a null parent, a missing key or a value that
     * is not an object all give a new empty JSONObject instead of null.
     */
    public static JSONObject getJsonObjectFormObject(JSONObject py, String key) {
        JSONObject jsonObject = new JSONObject();

        if (py != null && py.has(key)) {
            try {
                jsonObject = py.getJSONObject(key);
            } catch (JSONException e) {

                Log.e(TAG, key + e.toString());
                jsonObject = new JSONObject();
            }

        } else
            jsonObject = new JSONObject();

        return jsonObject;
    }

    public static boolean isCompany(String email) {
        return email.contains("company.example") ? true : false;
    }

    /**
     * Reads a key as a float. A missing key or null object gives 0, as do unsupported types and
     * strings that Float.parseFloat rejects; the rejected strings are also logged. A string such
     * as 2.5 gives 2.5f. Double values are narrowed to float, so extra precision is lost.
     */
    public static float getFloatFromObject(JSONObject pObj, String key) {
        float rValue = 0;

        if (pObj != null && pObj.has(key)) {
            try {
                Object object = pObj.get(key);

                if (object instanceof Float)
                    rValue = (Float) object;
                else if (object instanceof Double) {
                    Double dbValue = (Double) object;
                    rValue = (float) dbValue.doubleValue();
                } else if (object instanceof Integer) {
                    // The Integer case reads the value again through getInt, which gives the same
                    // number the object already held.
                    int value = pObj.getInt(key);
                    rValue = value;
                } else if (object instanceof Long) {
                    long value = (Long) object;
                    rValue = value;
                } else if (object instanceof String) {
                    String value = (String) object;
                    rValue = Float.parseFloat(value);
                } else
                    rValue = 0.0f;
            } catch (Exception e) {
                rValue = 0.0f;
                Log.e(TAG, key + e.toString());
            }
        }
        return rValue;
    }

    /**
     * Returns the trimmed string value, or an empty string when the object is null, the key is
     * missing, reading throws, or the value reads as the text null. That last case covers a JSON
     * null read back as text. The result is never null.
     */
    public static String getStringFromObject(JSONObject pObj, String key) {
        String rValue = "";

        if (pObj != null && pObj.has(key)) {
            try {
                rValue = pObj.getString(key).trim();

                if (rValue.equals("null"))
                    rValue = "";
            } catch (Exception e) {
                Log.e(TAG, key + e.toString());
            }
        }

        rValue = rValue.trim();

        return rValue;
    }

    /**
     * Reads the fixed key error. A missing key, the text null and read failures all give an empty
     * string. Unlike getStringFromObject, the result is not trimmed.
     */
    public static String getErrorFromObject(JSONObject pObj) {
        String rValue = "";

        if (pObj != null && pObj.has("error")) {

            try {
                rValue = pObj.getString("error");

                if (rValue.equals("null"))
                    rValue = "";
            } catch (Exception e) {

                rValue = "";
            }
        }
        return rValue;
    }

    /**
     * Reads a key as a double, widening Integer, Long and Float values. Strings and other types
     * give 0.0, unlike getFloatFromObject, which parses strings. So a number sent as text reads as
     * 0.0 here.
     */
    public static double getDoubleFromObject(JSONObject pObj, String key) {
        double rValue = 0.0;

        if (pObj != null && pObj.has(key)) {
            try {
                Object object = pObj.get(key);

                if (object instanceof Integer) {
                    int value = (Integer) object;

                    rValue = value;
                } else if (object instanceof Long) {
                    Long value = (Long) object;

                    rValue = value;
                } else if (object instanceof Float) {
                    Float value = (Float) object;

                    rValue = value;
                } else if (object instanceof Double) {
                    Double value = (Double) object;

                    rValue = value;
                } else
                    rValue = 0.0;
            } catch (Exception e) {
                Log.e(TAG, key + e.toString());
            }
        }
        return rValue;
    }

    /**
     * Integer values go through boolWithNumber and are true only when equal to 1, so 2 reads as
     * false. Other types go through getBoolean. Anything it cannot read as a boolean is logged and
     * gives false, as do a null object and a missing key.
     */
    public static boolean getBooleanFromObject(JSONObject object, String key) {
        boolean rValue = false;
        if (object != null && object.has(key)) {
            try {
                Object key_value = object.get(key);
                if (key_value instanceof Integer) {
                    int ivalue = object.getInt(key);
                    rValue = boolWithNumber(ivalue);
                } else
                    rValue = object.getBoolean(key);
            } catch (Exception e) {

                Log.e(TAG, key + e.toString());
            }
        }

        return rValue;
    }

    /**
     * Converts a loose value to a boolean. A Boolean is used as it is, and an Integer is true only
     * for 1. A Double is truncated first, so 1.7 counts as true and 0.9 as false. Any other type,
     * including null and strings, gives false.
     */
    public static boolean boolWithObject(Object object) {
        boolean rValue = false;
        try {
            if (object instanceof Boolean) {

                rValue = (Boolean) object;
            }
            if (object instanceof Integer) {

                rValue = boolWithNumber((Integer) object);
            }
            if (object instanceof Double) {
                Double dvalue = (Double) object;
                rValue = boolWithNumber(dvalue.intValue());
            }
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }
        return rValue;
    }

    /**
     * Returns true as soon as any one of these build-property checks matches. The brand and device
     * checks count only when both start with generic.
     */
    public static boolean isEmulator() {

        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || "sdk_x86".equals(Build.PRODUCT)
                || "vbox86p".equals(Build.PRODUCT))
            return true;

        return false;
    }

    /**
     * Completes a partial date of the form day-month-year by filling unknown parts with the lowest
     * value. Input without a dash, or with other than three dash-separated parts, gives
     * 01-Jan-0001.
     */
    public static String normalizePartialDate(String fldC) {
        String rvalue = "01-Jan-0001";

        if (fldC.contains("-")) {
            String[] components = fldC.split("-");
            if (components.length == 3) {
                // A day of 00 becomes 01; any other day text is kept as given.
                String ds = components[0].equals("00") ? "01" : components[0];

                // A month shorter than three characters is treated as unknown and replaced by Jan,
                // so only month texts of three or more characters are kept.
                String ms = components[1].length() < 3 ? "Jan" : components[1];

                String ys = components[2];

                // The year is re-padded to four digits. For example, if 85 converts to 85 it
                // becomes 0085, and a year that converts to 0 becomes 0001 on the next step.
                int yearValue = Utilities.convertStringNumber(ys);

                ys = String.format(Locale.ENGLISH, "%04d", yearValue);

                ys = ys.equals("0000") ? "0001" : ys;

                rvalue = String.format("%s-%s-%s", ds, ms, ys);
            } else
                rvalue = "01-Jan-0001";
        }

        return rvalue;
    }

    /**
     * Styles a text view as a pill-shaped gradient button. The gradient runs bottom-left to
     * top-right from the given color to the lt_seg_color resource. Text is white, the outline is
     * 1px white, and padding is larger on tablets: 15dp by 10dp against 10dp by 5dp.
     */
    public static void makeBuilderButton(TextView btn, int color) {

        int tPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 15 : 10);
        int bPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 10 : 5);

        // measure(0, 0) passes an unspecified size spec, so the view reports its natural height
        // even before layout. Half of that height sets the corner radius that rounds the ends.
        btn.measure(0, 0);

        int padding = btn.getMeasuredHeight() / 2;

        btn.setTextColor(Color.WHITE);
        btn.setMinimumHeight(Utilities.dpToPx(30));
        btn.setTypeface(null, Typeface.NORMAL);
        btn.setGravity(Gravity.CENTER);
        btn.setElevation(Utilities.dpToPx(2));

        int toColor = ContextCompat.getColor(btn.getContext(), R.color.lt_seg_color);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color, toColor});
        gradientDrawable.setCornerRadius(Utilities.dpToPx(padding));
        gradientDrawable.setStroke(1, Color.WHITE);
        btn.setBackground(gradientDrawable);

        btn.setPadding(tPadding, bPadding, tPadding, bPadding);
    }

    /**
     * Same rounded shape as makeBuilderButton but with one solid color. It leaves text color,
     * typeface, gravity and elevation alone, so it works for any View.
     */
    public static void makeRoundButton(View btn, int color) {
        int tPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 15 : 10);
        int bPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 10 : 5);
        btn.measure(0, 0);

        int padding = btn.getMeasuredHeight() / 2;

        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(Utilities.dpToPx(padding));
        gradientDrawable.setStroke(1, Color.WHITE);
        btn.setBackground(gradientDrawable);

        btn.setPadding(tPadding, bPadding, tPadding, bPadding);
    }

    /**
     * Gives any view the gradient from the seg_color resource to lt_seg_color, with rounded ends
     * and a white outline.
     */
    public static void setGradientBackround(View view) {
        // The 35dp minimum is set before measuring, so the measured height, and with it the corner
        // radius, already reflects it.
        view.setMinimumHeight(Utilities.dpToPx(35));

        view.measure(0, 0);

        int round = view.getMeasuredHeight() / 2;

        int toColor = ContextCompat.getColor(view.getContext(), R.color.lt_seg_color);
        int fromColor = ContextCompat.getColor(view.getContext(), R.color.seg_color);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{fromColor, toColor});

        gradientDrawable.setCornerRadius(Utilities.dpToPx(round));
        gradientDrawable.setStroke(1, Color.WHITE);

        view.setBackground(gradientDrawable);
        // Asks for a new layout pass so the new minimum height takes effect.
        view.requestLayout();
    }

    /**
     * White filled pill with seg_color text at 14sp and no outline. Padding is smaller than on the
     * builder buttons: 11dp by 6dp on tablets, 8dp by 3dp otherwise.
     */
    public static void makeWhiteButton(TextView btn) {

        int tPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 11 : 8);
        int bPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 6 : 3);

        btn.measure(0, 0);

        int round = btn.getMeasuredHeight() / 2;

        btn.setTextColor(ContextCompat.getColor(btn.getContext(), R.color.seg_color));
        btn.setTextSize(14);
        btn.setMinimumHeight(Utilities.dpToPx(30));
        btn.setTypeface(null, Typeface.NORMAL);
        btn.setGravity(Gravity.CENTER);
        btn.setElevation(Utilities.dpToPx(2));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utilities.dpToPx(round));
        gradientDrawable.setColor(Color.WHITE);
        btn.setBackground(gradientDrawable);

        btn.setPadding(tPadding, bPadding, tPadding, bPadding);
    }

    /**
     * Like makeWhiteButton, but outlined with a 1dp stroke in the same seg_color as the text.
     */
    public static void makeOvalButton(TextView btn) {

        int tPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 11 : 8);
        int bPadding = Utilities.dpToPx(Utilities.isTablet(btn.getContext()) ? 6 : 3);

        btn.measure(0, 0);

        int round = btn.getMeasuredHeight() / 2;

        int color = ContextCompat.getColor(btn.getContext(), R.color.seg_color);

        btn.setTextColor(color);
        btn.setTextSize(14);
        btn.setMinimumHeight(Utilities.dpToPx(30));
        btn.setTypeface(null, Typeface.NORMAL);
        btn.setGravity(Gravity.CENTER);
        btn.setElevation(Utilities.dpToPx(2));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utilities.dpToPx(round));
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(Utilities.dpToPx(1), color);
        btn.setBackground(gradientDrawable);

        btn.setPadding(tPadding, bPadding, tPadding, bPadding);
    }

    /**
     * Fills a view with a solid color and rounds its ends using its natural height; no padding or
     * text styling is applied.
     */
    public static void makeOvalView(View view, int color) {
        view.measure(0, 0);

        int round = view.getMeasuredHeight() / 2;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utilities.dpToPx(round));
        gradientDrawable.setColor(color);
        view.setBackground(gradientDrawable);
    }

    /**
     * Flat background with a small 2dp corner: color fills the area and xcolor draws the 1dp
     * border.
     */
    public static void makeTableBorder(View view, int color, int xcolor) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utilities.dpToPx(2));
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(Utilities.dpToPx(1), xcolor);
        view.setBackground(gradientDrawable);
    }

    /**
     * White box with 5dp corners and a 1dp border in the text_color resource.
     */
    public static void makeBorder(View view) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utilities.dpToPx(5));
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(Utilities.dpToPx(1), ContextCompat.getColor(view.getContext(), R.color.text_color));
        view.setBackground(gradientDrawable);
    }

    /**
     * Keeps the objects in which any value, read with getString, contains the search text,
     * ignoring case. For example, searching lin keeps an object whose city is Berlin. Kept objects
     * stay in their original order.
     */
    public static JSONArray filterJSONArray(JSONArray array, String sStr) {
        ArrayList<JSONObject> filterArray = new ArrayList<JSONObject>();

        // A blank or whitespace-only search returns the input array itself, not a filtered copy.
        // sStr must not be null.
        if (sStr.trim().isEmpty())
            return array;

        try {
            for (int i = 0; i < array.length(); i++) {
                // Any JSONException, such as an item that is not an object, ends the whole scan,
                // and only the matches found so far are returned.
                JSONObject object = array.getJSONObject(i);
                Iterator<String> oKeys = object.keys();

                while (oKeys.hasNext()) {
                    String key = oKeys.next();
                    String oValue = object.getString(key);

                    if (oValue.toLowerCase().contains(sStr.toLowerCase())) {

                        // The contains check stops an object that matches through several keys
                        // from being added twice.
                        if (!filterArray.contains(object))
                            filterArray.add(object);
                    }
                }
            }
        } catch (JSONException e) {

            Log.e(TAG, e.toString());
        }

        return General.arrayListToJSONArray(filterArray);
    }

    /**
     * Sets fldAttText from fldText, but only for forms of origin 1 or 2. Text that carries inline
     * font styling (or, for origin 1, the text testing) is reduced to plain text, and its style
     * values are pulled into the field. Other text is copied as it is. Empty text and other
     * origins leave the field untouched.
     */
    public static void makeHTMLAttributed(Field field, Form form) {

        if (field.fldText == null || field.fldText.length() == 0)
            return;

        if (form.formOrigin == 2) {
            if (field.fldText.contains("font-family")
                    || field.fldText.contains("font-size") || field.fldText.contains("Cocoa HTML Writer"))
                removeHtmlTags2(field);
            else
                field.fldAttText = field.fldText;
        } else if (form.formOrigin == 1) {
            if (field.fldText.contains("font-family")
                    || field.fldText.contains("font-size") || field.fldText.contains("Cocoa HTML Writer") || field.fldText.contains("testing"))
                removeHtmlTags2(field);
            else
                field.fldAttText = field.fldText;
        }
    }

    /**
     * Converts the HTML in fldText to plain text with Jsoup, then reads style values from the
     * first occurrence of each CSS property by cutting fixed-width windows after it. A window that
     * runs past the end of the text throws. The catch then keeps whatever was already set,
     * including the plain text, which is assigned first.
     */
    private static void removeHtmlTags2(Field field) {
        try {
            String html = field.fldText;
            Document document = Jsoup.parse(html);
            field.fldAttText = document.text();

            if (html.contains("font-size:")) {

                // Ten characters after the property are taken and trimmed. For font-size:
                // 12px;color:red the window becomes 12px;colo, and the text before px gives size
                // 12.
                int loc = html.indexOf("font-size:") + 10;
                int epoint = loc + 10;

                String fontStr = html.substring(loc, epoint).trim();

                // A px size also sets fldColor to -1 and returns at once, so color, weight and
                // decoration are not read for px-sized text. The second parse gives the same plain
                // text as the first.
                if (fontStr.contains("px")) {
                    int sloc = fontStr.indexOf("px");
                    String fontSizeStr = fontStr.substring(0, sloc).trim();
                    field.fldFontSize = Utilities.convertStringNumber(fontSizeStr);
                    field.fldColor = "-1";
                    document = Jsoup.parse(html);

                    field.fldAttText = document.text();

                    return;
                } else if (fontStr.contains("pt")) {
                    // A pt size is stored, and parsing goes on with the remaining properties.
                    int sloc = fontStr.indexOf("pt");
                    String fontSizeStr = fontStr.substring(0, sloc).trim();
                    field.fldFontSize = Utilities.convertStringNumber(fontSizeStr);
                }
            }

            // The six characters after # are used only if all of them are hex digits. So #FF0000
            // gives #FF0000, while a short form such as #f00; fails the check and leaves fldColor
            // unchanged.
            if (html.contains("color: #") || html.contains("color:#")) {

                int loc = 0;

                if (html.contains("color: #"))
                    loc = html.indexOf("color: #") + 8;
                else
                    loc = html.indexOf("color:#") + 7;

                int epoint = loc + 6;

                String colorStr = html.substring(loc, epoint);

                if (isHex(colorStr))
                    field.fldColor = String.format("#%s", colorStr);
            }

            // Style codes set here: 0 normal, 1 bold, 2 italic, and 3 for bold together with an
            // italic font-style. Twenty-character windows are read after font-weight: and
            // font-style:. Nothing changes unless the weight window contains normal, bold or
            // italic.
            if (html.contains("font-weight:")) {
                int loc = html.indexOf("font-weight:") + 12;

                String fontStyle = "";

                if (html.contains("font-style:")) {
                    int sloc = html.indexOf("font-style:") + 11;

                    fontStyle = html.substring(sloc, sloc + 20);
                }

                String fontStr = html.substring(loc, loc + 20);

                if (fontStr.contains("normal") ||
                        fontStr.contains("bold") ||
                        fontStr.contains("italic")) {

                    if (fontStr.contains("bold") && fontStyle.contains("italic"))
                        field.fldStyle = 3;
                    else if (fontStr.contains("bold"))
                        field.fldStyle = 1;
                    else if (fontStr.contains("italic"))
                        field.fldStyle = 2;
                    else
                        field.fldStyle = 0;

                }
            }

            // Underline stores 8 and line-through stores 16, the values of
            // Paint.UNDERLINE_TEXT_FLAG and STRIKE_THRU_TEXT_FLAG. When both words appear,
            // underline wins.
            if (html.contains("text-decoration:")) {
                int loc = html.indexOf("text-decoration:") + 16;

                String decorStr = html.substring(loc, loc + 20);

                if (decorStr.contains("underline") || decorStr.contains("line-through")) {

                    if (decorStr.contains("underline"))
                        field.fldbUnderline = 8;
                    else if (decorStr.contains("line-through"))
                        field.fldbUnderline = 16;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Rewrites HTML whose p and span elements get their styling from classes in style blocks. Each
     * class's rule body is copied into the element's style attribute and the class is dropped, so
     * the result carries inline styles only. All style blocks are joined with line separators
     * removed, so getOccurence can search them as one line. The style elements are taken out of
     * the returned markup.
     */
    private static String extractCSS(String styleText) {
        Document document = Jsoup.parse(styleText);

        Elements dataElements = document.select("style");
        String css = "";

        for (Element styleElement : dataElements) {
            css += styleElement.data().replace(System.getProperty("line.separator"), "");
        }

        dataElements.remove();

        Elements pElements = document.select("p");

        for (Element pElement : pElements) {
            if (pElement.hasAttr("class")) {
                // The class value is used whole as one name, so an element with several
                // space-separated classes is looked up under that single combined name.
                pElement.attr("style", getOccurence(css, pElement.attr("class")));
                pElement.removeAttr("class");
            }
        }

        Elements spanElements = document.select("span");

        for (Element spanElement : spanElements) {
            if (spanElement.hasAttr("class")) {
                spanElement.attr("style", getOccurence(css, spanElement.attr("class")));
                spanElement.removeAttr("class");
            }
        }

        return document.toString();
    }

    /**
     * Returns the text between the braces of the first rule in css that matches any one character,
     * then className, a space and an opening brace. For example, css p.p1 {margin: 0px} with class
     * p1 gives margin: 0px. The leading dot in the pattern is unescaped, so it matches any
     * character.
     */
    private static String getOccurence(String css, String className) {
        String occurrence = "";

        try (Scanner scanner = new Scanner(css)) {
            Pattern pattern = Pattern.compile(String.format(".%s \\{(.*?)\\}", className));
            // findInLine searches only up to the next line separator, which is why extractCSS
            // strips them beforehand.
            occurrence = scanner.findInLine(pattern);
            Matcher matcher = pattern.matcher(occurrence);
            if (matcher.find())
                occurrence = matcher.group(1);
            else
                occurrence = "";
        }

        return occurrence;
    }

    /**
     * Returns the font size from the last span whose style gives a usable size, or 14 when none
     * does. Each span's style is rewritten as attributes, so font-size: 18pt; becomes font-size=
     * 18pt and is read as attribute font-size with value 18pt. Then pt or px is stripped before
     * conversion. For spans sized 12px and then 18pt, the result is 18.
     */
    public static int getFontSize(String text) {
        int fontSize = 14;
        String defaultFontSize = "100";

        Document document = Jsoup.parse(text);
        Elements elements = document.select("span");

        int fontVal = 0;

        for (Element element : elements) {

            // Re-parse the inline style declarations as attributes of a bare span
            Element styleElement = Jsoup.parse(String.format("<span %s></span>", element.attr("style").replace(";", "").replace(":", "="))).selectFirst("span");
            // Spans with none of these markers are skipped. A span with a color or font name but
            // no size falls back to the 100 default, so it can set the result to 100 if that text
            // converts.
            if (!styleElement.hasAttr("font-size") && !styleElement.hasAttr("font-color") && !element.hasAttr("font-name")) {
                continue;
            }

            String fontSizeString = styleElement.hasAttr("font-size") ? styleElement.attr("font-size") : defaultFontSize;

            if (fontSizeString.contains("pt")) {
                fontSizeString = fontSizeString.replace("pt", "");
            }

            if (fontSizeString.contains("px")) {
                fontSizeString = fontSizeString.replace("px", "");
            }

            int tempValue = Utilities.convertStringNumber(fontSizeString);
            // A size that converts to 0 is ignored, and the value from an earlier span stands.
            if (tempValue == 0)
                continue;

            fontVal = tempValue;
        }

        if (fontVal != 0) {
            if (fontSize != fontVal) {
                fontSize = fontVal;
            }
        }
        return fontSize;
    }

    /**
     * Derives a key that depends only on build properties. It starts from the text 35 followed by
     * seven digits, each digit being a Build string's length mod 10; for example, a BOARD of 6
     * characters adds 6. The UUID's high half is that text's hashCode, and its low half is the
     * hashCode of the SERIAL text, both widened from int.
     */
    public static String getAccessKey() {
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) +

                (Build.BRAND.length() % 10) +

                (Build.SUPPORTED_ABIS[0].length() % 10) +

                (Build.DEVICE.length() % 10) +

                (Build.MANUFACTURER.length() % 10) +

                (Build.MODEL.length() % 10) +

                (Build.PRODUCT.length() % 10);

        String serial = null;
        try {
            // SERIAL is read by reflection. Any failure there, including a null value, falls back
            // to the literal serial text, and the key then depends only on the digit string.
            serial = android.os.Build.class.getField("SERIAL")
                    .get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                    .toString();
        } catch (Exception e) {

            serial = "serial";

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                    .toString();
        }
    }

    /**
     * True only for a non-empty string made entirely of hex digits, in either case.
     */
    private static boolean isHex(String str) {
        String pattern = "^[0-9a-fA-F]+$";
        return str.matches(pattern);
    }

    /**
     * Unlike the other border helpers, the corner radius of 5 and the stroke width of 2 are raw
     * pixels, not dp.
     */
    public static void makeToolBorder(View view, int swatchColor, int lightColor) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(5);
        gradientDrawable.setColor(swatchColor);
        gradientDrawable.setStroke(2, lightColor);
        view.setBackground(gradientDrawable);
    }

    /**
     * Chooses the status icon name for a field at a row index, or null for no icon. Outside form
     * type 3, and in type 3 for handoff or patient use, only a validation error shows, as RedX;
     * hidden fields show nothing. Otherwise the icon follows the field's queries and lock. Red
     * means an open query, green means all queries are closed, and yellow means there are none. A
     * lock icon takes priority whenever the field is locked.
     */
    public static String getIconImage(FormRenderFragment fragment, Field field, int index) {

        String imageName = null;

        try {
            if (fragment.formType != 3 || (fragment.formType == 3 && (fragment.info.bHandoff || fragment.info.bPatient))) {
                if (field.fldHidden == 1)
                    return imageName;

                boolean fieldError = fragment.getFieldError(field.fldID, index);

                imageName = fieldError ? "RedX" : imageName;
            } else {
                // No saved transaction (-1), or row index 0, shows no icon.
                if (fragment.transID == -1 || index == 0)
                    return imageName;

                // In RBM definition mode the icon only mirrors the field's use_it flag in the RBM
                // list: GreenLock when set, RedLock when not, and null if the field is not in the
                // list.
                if (fragment.bDefineRBMMode) {
                    JSONArray flsvArr = fragment.getRbmFLSV();
                    for (int i = 0; i < flsvArr.length(); i++) {
                        JSONObject object = flsvArr.getJSONObject(i);
                        int fldId = getIntFromObject(object, "fld_id");
                        boolean bUseit = getBooleanFromObject(object, "use_it");
                        if (fldId == field.fldID) {
                            imageName = bUseit ? "GreenLock" : "RedLock";
                            break;
                        }
                    }
                } else {
                    boolean bLocked = fragment.isFieldLocked(field.fldID, index);
                    // The reviewer's lock and unlock icons apply only when both the field and the
                    // form have FLSV turned on.
                    boolean bflsv = field.fldFLSV == 1 && fragment.bFLSV;
                    int lastMsgType = -1;
                    // Only the first query's last message type is read. On the unlocked path
                    // below, 1 picks QueryMain and anything else picks QueryResponse.
                    if (field.fldQueryArray.length() > 0) {
                        JSONObject queryObject = field.fldQueryArray.getJSONObject(0);
                        lastMsgType = getIntFromObject(queryObject, "qu_last_msg_type");
                    }

                    int state = returnQueryState(field);

                    if (state == 1) {

                        imageName = "QueryMain";

                        if (fragment.isReviewer && bflsv) {

                            if (bLocked) imageName = "RedLock";
                            else imageName = "RedUnlock";

                        } else {
                            if (bLocked) imageName = "RedLock";
                            else {
                                imageName = lastMsgType == 1 ? "QueryMain" : "QueryResponse";
                            }
                        }

                    } else if (state == 2) {

                        imageName = "QueryClose";

                        if (fragment.isReviewer && bflsv) {

                            if (bLocked) imageName = "GreenLock";
                            else imageName = "GreenUnlock";

                        } else {
                            if (bLocked) imageName = "GreenLock";
                            else imageName = "QueryClose";
                        }
                    } else {

                        imageName = null;

                        if (fragment.isReviewer && bflsv) {

                            if (bLocked) imageName = "YellowLock";
                            else imageName = "YellowUnlock";

                        } else {
                            if (bLocked) imageName = "YellowLock";
                            else {

                                // An unlocked field with no queries offers NewQuery only when the
                                // form is not review-locked and createQuery equals 1.
                                imageName = !fragment.bReviewLock ? (boolWithNumber(fragment.createQuery) ? "NewQuery" : null) : null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }
        return imageName;
    }

    /**
     * Returns 3 when the field has no queries, 1 when any query is open, and 2 when queries exist
     * but none is open. The loop stops at the first open query. A query without an open key reads
     * as closed.
     */
    public static int returnQueryState(Field field) {

        int state = 0;
        boolean open = false;

        if (field.fldQueryArray == null || field.fldQueryArray.length() == 0) {

            return state = 3;
        }

        try {
            for (int i = 0; i < field.fldQueryArray.length(); i++) {
                JSONObject queryObject = field.fldQueryArray.getJSONObject(i);
                open = getBooleanFromObject(queryObject, "open");
                if (open)
                    break;
            }
        } catch (JSONException e) {

            Log.e(TAG, e.toString());
        }
        state = open ? 1 : 2;

        return state;
    }

    /**
     * False for label, image label, separator, help button and table fields; every other type
     * counts as saveable.
     */
    public static boolean saveableField(Field field) {
        return (field.fType != FType.LABEL && field.fType != FType.IMAGELABEL && field.fType != FType.SEP && field.fType != FType.HELPBUTTON && field.fType != FType.TABLE);
    }

    /**
     * Searches top-level fields by ID and, for table fields with a built view, the column fields
     * under colArray in the first entry of tableDataArray. Returns null when nothing matches. Any
     * exception, such as a table with an empty data list, is logged and returns what had been
     * found so far.
     */
    public static Field getFieldFromID(ArrayList<Field> fields, int fieldID) {
        Field field = null;

        try {
            for (Field _field : fields) {
                if (_field.fldID == fieldID) {
                    field = _field;
                    break;
                }

                if (_field.fType == FType.TABLE) {
                    com.quadetec.datatrakdirect.tools.NormTableView tableView = (com.quadetec.datatrakdirect.tools.NormTableView) _field.fldView;
                    if(tableView != null){
                        JSONArray array = tableView.tableDataArray.get(0).getJSONArray("colArray");
                        for(int i = 0; i < array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            Field cField = (Field)object.get("field");
                            if (cField.fldID == fieldID){
                                field = cField;
                                break;
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }

        return field;
    }

    /**
     * Case-insensitive match on fldName that returns the first hit, or null. No exceptions are
     * caught here, so a null list, name or search text throws.
     */
    public static Field getFieldFromName(ArrayList<Field> fields, String fldName) {
        Field field = null;
        for (Field _field : fields) {
            if (_field.fldName.toLowerCase().equals(fldName.toLowerCase())) {
                field = _field;
                break;
            }
        }
        return field;
    }

    public static Number convertDateToNumber(Date date, int timeFmtX) {
        long milliseconds = date.getTime();

        long val = -1;

        switch (timeFmtX) {
            case 2:
                val = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
                break;
            case 3:
                val = TimeUnit.MILLISECONDS.toHours(milliseconds);
                break;
            case 4:
                val = TimeUnit.MILLISECONDS.toDays(milliseconds);
                break;
        }

        val = TimeUnit.MILLISECONDS.toSeconds(milliseconds);

        return val;
    }

    /**
     * value is taken as whole seconds since the epoch; for example, 90 gives 90,000 ms, a minute
     * and a half past it.
     */
    public static Date dateFromSeconds(long value, int timeFmtX) {

        long valueInMiliseconds = TimeUnit.SECONDS.toMillis(value);

        return new Date(valueInMiliseconds);
    }

    /**
     * Converts a count to a Date in the unit chosen by timeFmtX: 2 for minutes, 3 for hours, 4 for
     * days. With key 4, a value of 1 is 86,400,000 ms. Any other key leaves the milliseconds at 0,
     * so the result is the epoch.
     */
    public static Date convertNumberToDate(long value, int timeFmtX) {

        long valueInMiliseconds = 0;

        switch (timeFmtX) {
            case 2:
                valueInMiliseconds = TimeUnit.MINUTES.toMillis(value);
                break;
            case 3:
                valueInMiliseconds = TimeUnit.HOURS.toMillis(value);
                break;
            case 4:
                valueInMiliseconds = TimeUnit.DAYS.toMillis(value);
                break;
        }

        return new Date(valueInMiliseconds);
    }

    /**
     * Toggles a field's use_it flag in the shared RBM list, in place, and sets the button to the
     * icon for the new state. A set flag becomes 0 with the red lock, and a clear one becomes 1
     * with the green lock, matching getIconImage. A field not in the list leaves both untouched.
     */
    public static void processRBMTapped(Context context, Field field, ImageButton btn, JSONArray rmbArray) {

        try {
            for (int i = 0; i < rmbArray.length(); i++) {
                JSONObject object = rmbArray.getJSONObject(i);
                int fldId = getIntFromObject(object, "fld_id");
                boolean use_it = getBooleanFromObject(object, "use_it");
                if (fldId == field.fldID) {

                    btn.setBackground(ContextCompat.getDrawable(context, use_it ? R.drawable.redlock : R.drawable.greenlock));
                    object.put("use_it", use_it ? 0 : 1);
                    break;
                }
            }
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }
    }

    /**
     * Leaves an empty directory at location under external storage. Files directly inside are
     * deleted, then the directory itself, and then it is created again. Deletion does not recurse,
     * so a non-empty subdirectory stays. mkdir creates only the last level of the path.
     */
    public static void createFolder(String location) {
        try {
            String path = String.format("%s/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), location);

            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                String[] fileArray = file.list();
                for (String item : fileArray) {
                    File rFile = new File(file, item);
                    if (!rFile.delete()) {

                        Log.e("File Deletion Failed", "Failed");
                    }
                }
            }
            // This delete also fails on a first run, when the directory does not exist yet; that
            // only logs.
            if (!file.delete()) {

                Log.e("Dir Deletion Failed", "Failed");
            }

            file = new File(path);
            file.mkdir();
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }
    }

    /**
     * Same removal steps as createFolder, without creating the directory again.
     */
    public static void deleteFolder(String location) {
        try {
            String path = String.format("%s/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), location);

            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                String[] fileArray = file.list();
                for (String item : fileArray) {
                    File rFile = new File(file, item);
                    if (!rFile.delete()) {

                        Log.e("File Deletion Failed", "Failed");
                    }
                }
            }
            if (!file.delete())
                Log.e("General", "Failed");
        } catch (Exception e) {

            Log.e(TAG, e.toString());
        }
    }

    /**
     * Writes data to a file in the TK-AV folder under external storage, removing any existing file
     * first. The folder is not created here, so it must already exist, or the open fails with an
     * IOException that is only logged.
     */
    public static void createFile(String filename, byte[] data) {
        String path = String.format("%s/TK-AV/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), filename);
        File file = new File(path);

        if (file.exists()) {
            if (!file.delete())
                Log.e("General", "Failed");
        }

        try (FileOutputStream outputStream = new FileOutputStream(file.getPath())) {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {

            Log.e(TAG, e.toString());
        }
    }

    /**
     * Estimates the widest text a date field can show by measuring a template built from the date
     * and time format keys. Field types follow the same scheme as dateToString. Date keys 2 and 4
     * use three letters for the month, matching the MMM patterns in getXDateFormatFromKey, and
     * time key 1 adds two letters for AM/PM. For type 1 with date key 1 and time key 2, the
     * measured text is 55-55-5555 joined to 55:55, with the trailing and joining spaces kept.
     */
    public static float getMaxDateWidthForType(int fieldType, int dateFmtXKey, int timeFmtXKey, float fldFontSize) {
        String dFormat = "", tFormat = "", dtFormat = "";

        switch (dateFmtXKey) {
            case 1:
                dFormat = "55-55-5555 ";
                break;
            case 2:
                dFormat = "55-WWW-5555 ";
                break;
            case 3:
                dFormat = "55-55-5555 ";
                break;
            case 4:
                dFormat = "55-WWW-5555 ";
                break;
            case 5:
                dFormat = "55-55-5555 ";
                break;
            default:
                dFormat = "";
                break;
        }

        switch (timeFmtXKey) {
            case 1:
                tFormat = "55:55 WW ";
                break;
            case 2:
                tFormat = "55:55 ";
                break;
            default:
                tFormat = "";
                break;
        }

        // 1-2: date and time, 3-4: time only, anything else: date only
        switch (fieldType) {
            case 1:
            case 2:
                dtFormat = String.format("%s %s", dFormat, tFormat);
                break;
            case 3:
            case 4:
                dtFormat = tFormat;
                break;
            default:
                dtFormat = dFormat;
                break;
        }

        // A fresh TextPaint uses the default typeface, so the width is for that face at the given
        // size in pixels; a 5dp margin is then added.
        TextPaint pText = new TextPaint();
        pText.setTextSize(fldFontSize);

        return pText.measureText(dtFormat) + Utilities.dpToPx(5);
    }

    public static float getLabelWidth(String label, float fldFontSize) {
        TextPaint pText = new TextPaint();
        pText.setTextSize(fldFontSize);

        // Adds a flat 5 pixels, not dp, to the measured width.
        return pText.measureText(label) + 5;
    }

    /**
     * Builds a choice list that starts with a hidden blank placeholder of value -1, followed by
     * one visible entry per object. Each entry uses key for the text and value for the number.
     * Objects missing either key, or holding a value that is not an int, are logged and skipped
     * one by one. A null choices array returns an empty list without the placeholder.
     */
    public static JSONArray makeFieldChoices(JSONArray choices, String key, String value) {
        JSONArray jsonArray = new JSONArray();
        int dummy = -1;

        if (choices == null) {

            return jsonArray;
        }

        String sKey = "";

        jsonArray.put(makeChoice(sKey, dummy, false));

        for (int i = 0; i < choices.length(); i++) {
            try {
                JSONObject object = choices.getJSONObject(i);
                sKey = object.getString(key);
                int nValue = object.getInt(value);
                jsonArray.put(makeChoice(sKey, nValue, true));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return jsonArray;
    }

    /**
     * Covers cLayout with a full-size, half-transparent black overlay tagged loader, holding a
     * card with a spinner and the message. Being clickable, the overlay takes the touches, so
     * views underneath cannot be used while it shows. hideActivity finds it by its tag.
     */
    public static void showActivity(RelativeLayout cLayout, String dRequest) {

        LinearLayout mLayout = new LinearLayout(cLayout.getContext());
        mLayout.setTag("loader");
        mLayout.setClickable(true);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setBackgroundColor(Color.parseColor("#66000000"));

        int padding = Utilities.dpToPx(5);

        CardView cardView = new CardView(cLayout.getContext());
        cardView.setElevation(padding);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setRadius(padding);

        LinearLayout sLayout = new LinearLayout(cLayout.getContext());
        sLayout.setGravity(Gravity.CENTER);
        sLayout.setPadding(padding, padding, padding, padding);

        ProgressBar spinner = new ProgressBar(cLayout.getContext());
        sLayout.addView(spinner);

        TextView sText = new TextView(cLayout.getContext());
        sText.setText(dRequest);
        sText.setPadding(padding, padding, padding, padding);
        sText.setTextColor(ContextCompat.getColor(cLayout.getContext(), R.color.text_color));
        sLayout.addView(sText);

        cardView.addView(sLayout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayout.addView(cardView, params);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cLayout.addView(mLayout, layoutParams);
        // Brings the overlay above any child added earlier.
        cLayout.bringChildToFront(mLayout);
    }

    /**
     * Removes one loader overlay per call, so two showActivity calls need two hideActivity calls.
     */
    public static void hideActivity(RelativeLayout cLayout) {
        if (cLayout.findViewWithTag("loader") != null)
            cLayout.removeView(cLayout.findViewWithTag("loader"));
    }

    /**
     * Like makeFieldChoices but without the placeholder entry. The try wraps the whole loop, so
     * the first bad object stops it, and only the entries before it are returned.
     */
    public static JSONArray makeFieldChs(JSONArray choices, String key, String value) {

        JSONArray tChoices = new JSONArray();

        String sKey;
        int nValue;

        try {
            if (choices == null)
                choices = new JSONArray();
            for (int i = 0; i < choices.length(); i++) {
                JSONObject object = choices.getJSONObject(i);
                JSONObject cObject = new JSONObject();
                sKey = object.getString(key);
                cObject.put("text", sKey);
                nValue = object.getInt(value);
                cObject.put("value", nValue);
                cObject.put("visible", true);
                tChoices.put(cObject);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return tChoices;
    }

    /**
     * Copies the text and value strings from each map without conversion, so values stay strings
     * and no visible flag is added.
     */
    public static JSONArray makeFieldChsFromArrList(ArrayList<HashMap<String, String>> cArray) {

        JSONArray choices = new JSONArray();

        try {
            if (cArray == null)
                cArray = new ArrayList<>();
            for (HashMap<String, String> hashMap : cArray) {

                JSONObject object = new JSONObject();
                String key = hashMap.get("text");
                object.put("text", key);
                String value = hashMap.get("value");
                object.put("value", value);
                choices.put(object);

            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return choices;
    }

    /**
     * Placeholder first, then one visible entry per key, with the key as text and its int as
     * value. A value that is not an int ends the loop early, and a null object leaves only the
     * placeholder.
     */
    public static JSONArray makeFieldChoicesFromJsonObj(JSONObject cObject) {

        JSONArray tChoices = new JSONArray();
        String sKey;
        try {
            tChoices.put(makeChoice("", -1, false));

            Iterator<String> cKeys = cObject.keys();
            while (cKeys.hasNext()) {
                sKey = cKeys.next();

                tChoices.put(makeChoice(sKey, cObject.getInt(sKey), true));
            }
        } catch (Exception e) {
            Log.e("FromJsonObj", e.toString());
        }

        return tChoices;
    }

    /**
     * Choice list of fields by name and ID, after a placeholder. With an allow list, only fields
     * whose lowercased type name appears in it are included; a null list includes all fields.
     */
    public static JSONArray getFieldDD(ArrayList<Field> fields, ArrayList<String> allow){

        JSONArray choices = new JSONArray();

        try {

            choices.put(makeChoice("", -1, false));

            for (Field field : fields) {
                if(allow != null){
                    if(allow.contains(field.fType.toString().toLowerCase()))
                        choices.put(makeChoice(field.fldName, field.fldID, true));
                }else{
                    choices.put(makeChoice(field.fldName, field.fldID, true));
                }
            }

        }catch (Exception ex){
            Log.e("getFieldDD",ex.toString());
        }

        return choices;
    }
    /**
     * Switches the review action on the toolbar, and always re-arranges the toolbar afterwards.
     * Review needs a saved transaction, a reviewer and an unchanged form, plus either soft review
     * or no open query. With FLSV turned on, all fields must also be verified.
     */
    public static void setReviewCurrentStatus(FormRenderFragment renderFragment){
        if(renderFragment.transID <= 0){
            renderFragment.setReviewOnToolbar(false);
            renderFragment.toolBar.arrangeToolBar();
            return;
        }

        boolean query_open = renderFragment.openQuery();

        if(renderFragment.bFLSV){
            if((renderFragment.bReviewSoft && renderFragment.isReviewer && renderFragment.allFieldsVerified() && !renderFragment.bFormChanged) || (renderFragment.isReviewer && renderFragment.allFieldsVerified() && !query_open && !renderFragment.bFormChanged)){
                renderFragment.setReviewOnToolbar(true);
            }else{
                renderFragment.setReviewOnToolbar(false);
            }
        }else{
            if((renderFragment.bReviewSoft && renderFragment.isReviewer && !renderFragment.bFormChanged) || (renderFragment.isReviewer && !query_open && !renderFragment.bFormChanged)){
                renderFragment.setReviewOnToolbar(true);
            }else{
                renderFragment.setReviewOnToolbar(false);
            }
        }
        renderFragment.toolBar.arrangeToolBar();
    }
    /**
     * Values run 1, 2, 3 and so on in array order after the -1 placeholder; for example, Yes and
     * No give Yes=1 and No=2.
     */
    public static JSONArray makeFieldChoicesStringArr(String[] choices) {

        JSONArray jsonArray = new JSONArray();

        try {

            jsonArray.put(makeChoice("", -1, false));
            int value = 0;
            for (String sKey : choices) {
                value++;
                jsonArray.put(makeChoice(sKey, value, true));
            }

        } catch (Exception e) {

            Log.e("ChoicesStringArr", e.toString());
        }
        return jsonArray;
    }

    /**
     * Pairs choices[i] with values[i]. values must be at least as long as choices; otherwise the
     * loop stops at the first missing value and returns the entries built so far.
     */
    public static JSONArray makeChoicesWithValues(String[] choices, int[] values) {
        JSONArray jsonArray = new JSONArray();

        try {

            jsonArray.put(makeChoice("", -1, false));

            for (int i = 0; i < choices.length; i++) {
                String sKey = choices[i];
                int nValue = values[i];
                jsonArray.put(makeChoice(sKey, nValue, true));
            }

        } catch (Exception e) {

            Log.e("ChoicesStringArr", e.toString());
        }
        return jsonArray;
    }


    /**
     * Single choice entry with keys text, value and visible; a null key becomes empty text.
     */
    public static JSONObject makeChoice(String key, int value, boolean show) {

        JSONObject object = new JSONObject();
        String txtValue;

        try {
            txtValue = key;
            if (key == null) {
                txtValue = "";
            }

            object.put("text", txtValue);
            object.put("value", value);
            object.put("visible", show);
        } catch (Exception e) {

            Log.e("makeChoice", e.toString());
        }

        return object;
    }

    /**
     * Returns co_name of the first entry whose co_id matches, or null when none does.
     */
    public static String getCountryName(JSONArray arr, int ctry_id) {
        String ctry_name = null;

        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject object = arr.getJSONObject(i);
                if (getIntFromObject(object, "co_id") == ctry_id) {
                    ctry_name = getStringFromObject(object, "co_name");
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            ctry_name = null;
        }
        return ctry_name;
    }

    /**
     * True when any conditional action is a compute action. Here fldCAs holds ConditionalAction
     * objects, and items of other types are ignored.
     */
    public static boolean isComputedFieldRender(Field field) {

        boolean rValue = false;

        try {
            if (field.fldCAs != null && field.fldCAs.length() > 0) {

                for (int i = 0; i < field.fldCAs.length(); i++) {
                    Object object = field.fldCAs.get(i);
                    if (object instanceof ConditionalAction) {
                        ConditionalAction ca = (ConditionalAction) object;
                        if (ca.caType == Constants.CATYPE_COMPUTE) {
                            rValue = true;
                            break;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return rValue;
    }

    /**
     * Counterpart for lists where fldCAs holds JSON objects. A type of 5 or 6 counts as computed,
     * so a type-6 action makes both this method and isFieldPVFromFB return true.
     */
    public static boolean isComputedFieldFB(Field field) {
        boolean rValue = false;

        try {
            if (field.fldCAs != null && field.fldCAs.length() > 0) {
                for (int i = 0; i < field.fldCAs.length(); i++) {
                    Object object = field.fldCAs.get(i);
                    if (object instanceof JSONObject) {
                        JSONObject temp = (JSONObject) object;
                        int fldType = getIntFromObject(temp, "type");
                        if (fldType == 5 || fldType == 6) {
                            rValue = true;
                            break;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return rValue;
    }

    /**
     * True when any ConditionalAction is a PV action. A null fldCAs throws inside the try and
     * gives false.
     */
    public static boolean isFieldPVFromRender(Field field) {
        boolean rValue = false;

        try {
            if (field.fldCAs.length() > 0) {

                for (int i = 0; i < field.fldCAs.length(); i++) {
                    Object object = field.fldCAs.get(i);
                    if (object instanceof ConditionalAction) {
                        ConditionalAction ca = (ConditionalAction) object;
                        if (ca.caType == Constants.CATYPE_PV) {
                            rValue = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return rValue;
    }

    /**
     * JSON-object counterpart of isFieldPVFromRender; only type 6 matches.
     */
    public static boolean isFieldPVFromFB(Field field) {
        boolean rValue = false;

        try {
            if (field.fldCAs.length() > 0) {
                for (int i = 0; i < field.fldCAs.length(); i++) {
                    Object object = field.fldCAs.get(i);
                    if (object instanceof JSONObject) {
                        JSONObject tObject = (JSONObject) object;
                        int inType = getIntFromObject(tObject, "type");
                        if (inType == 6) {
                            rValue = true;
                            break;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return rValue;
    }

    /**
     * Flattens all pages into one list in page order, putting each table's column fields right
     * after the table and marking them tableField. The marking changes the shared Field objects.
     * An exception stops the build and returns the list so far.
     */
    public static ArrayList<Field> buildMasterFieldList2(ArrayList<Page> pages) {
        ArrayList<Field> mFieldList = new ArrayList<Field>();
        try {

            for (Page page : pages) {
                ArrayList<Field> fields = page.pFields;
                for (Field field : fields) {

                    mFieldList.add(field);
                    if (field.fType == FType.TABLE) {
                        NormTableView tableView = (NormTableView) field.fldView;
                        if(tableView != null){
                            JSONArray array = tableView.tableDataArray.get(0).getJSONArray("colArray");
                            if(array != null){
                                for(int i = 0; i < array.length(); i++){
                                    JSONObject object = array.getJSONObject(i);
                                    Field cField = (Field)object.get("field");
                                    cField.tableField = true;
                                    mFieldList.add(cField);
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return mFieldList;
    }

    /**
     * Returns the text of the last entry whose value string equals value, or an empty string if
     * none does. An entry lacking value or text throws and ends the scan.
     */
    public static String decodeField(String value, JSONArray array) {

        String fldText = "";
        if (array != null) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String val = jsonObject.getString("value");
                    String dtxt = jsonObject.getString("text");

                    if (val != null && val.equals(value)) {
                        fldText = dtxt;
                    }

                }
            } catch (Exception e) {
                Log.e("decodeField", e.toString());
            }
        }
        return fldText;
    }

    /**
     * Like decodeField, but reads through getStringFromObject. Missing keys read as an empty
     * string instead of ending the scan, values are trimmed before comparing, and the last match
     * wins.
     */
    public static String decodeFieldJsonArray(String value, JSONArray jsonArray) {
        String rValue = "";
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                String dValue = getStringFromObject(jsonArray.getJSONObject(i), "value");
                String dText = getStringFromObject(jsonArray.getJSONObject(i), "text");
                if (dValue.equals(value)) {
                    rValue = dText;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return rValue;
    }

    /**
     * Reruns PV only when fieldID is one of the fragment's PV triggers. The form values are
     * refreshed first, so PV sees the current input.
     */
    public static void checkTriggerPV(FormRenderFragment renderFragment, int fieldID) {
        boolean bTriggerPV = false;
        if (renderFragment != null) {
            for (int nFieldID : renderFragment.pvTriggers) {
                if (nFieldID == fieldID) {
                    bTriggerPV = true;
                    break;
                }
            }
        }

        // A null fragment leaves the flag false, so nothing runs.
        if (bTriggerPV) {
            renderFragment.getValuesFromForm();
            renderFragment.rerunPV();
        }
    }

    /**
     * Chooses the pattern from fldTimeType: 0 for date, 1 or 2 for date plus time joined by a
     * space, 3 or 4 for time only. Any other type keeps the date pattern. This is the same scheme
     * as fmtChk in dateToString.
     */
    public static String returnFieldDateMask(Field field, Info info) {

        String returnDate = info.dateFmtX;

        switch (field.fldTimeType) {
            case 0:
                returnDate = info.dateFmtX;
                break;
            case 1:
                returnDate = String.format("%s %s", info.dateFmtX, info.timeFmtX);
                break;
            case 2:
                returnDate = String.format("%s %s", info.dateFmtX, info.timeFmtX);
                break;
            case 3:
                returnDate = info.timeFmtX;
                break;
            case 4:
                returnDate = info.timeFmtX;
                break;
        }

        return returnDate;
    }

    /**
     * Returns null when dateString does not match the pattern.
     */
    public static Date dateFromStirng(String pattern, String dateString) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * Draws a ring of size dp with a 4dp seg_color outline and a transparent middle, over a filled
     * seg_color dot inset 5dp on each side. The inner oval has no size of its own, so it fills the
     * layer bounds minus the inset.
     */
    public static LayerDrawable createBall(Context context, int size) {
        int xsize = Utilities.dpToPx(size);

        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setSize(xsize, xsize);
        ball.setColor(Color.TRANSPARENT);
        ball.setStroke(Utilities.dpToPx(4), ContextCompat.getColor(context, R.color.seg_color));

        GradientDrawable inner = new GradientDrawable();
        inner.setShape(GradientDrawable.OVAL);
        inner.setColor(ContextCompat.getColor(context, R.color.seg_color));

        int padding = Utilities.dpToPx(5);

        InsetDrawable insetD = new InsetDrawable(inner, padding, padding, padding, padding);

        Drawable[] layers = new Drawable[2];
        layers[0] = ball;
        layers[1] = insetD;

        return new LayerDrawable(layers);
    }

    /**
     * Single-layer filled circle of size dp with a 1px light gray outline.
     */
    public static LayerDrawable createThumb(int size, int bgColor) {
        int fullSize = Utilities.dpToPx(size);

        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setSize(fullSize, fullSize);
        ball.setColor(bgColor);
        ball.setStroke(1, Color.LTGRAY);
        return new LayerDrawable(new Drawable[]{ball});
    }

    /**
     * Identifier rule: a letter or underscore first, then letters, digits or underscores. _age2
     * passes; 2age and an empty name fail.
     */
    public static boolean validateFieldNameChars(String fieldName) {
        String regex = "^[a-zA-Z_][a-zA-Z0-9_]*$";
        return fieldName.matches(regex);
    }

    /**
     * Returns fieldName when no other field on any page uses it, ignoring case, or null when the
     * name is taken. The field being renamed is skipped by identity, so keeping its current name
     * passes.
     */
    public static String validateFieldName(ArrayList<Page> pages, Field field, String fieldName) {
        // Reject a name already used by another field on any page
        boolean fldFound = false;

        for (Page page : pages) {
            for (Field _field : page.pFields) {
                if (_field != field && _field.fldName.toUpperCase().equals(fieldName.toUpperCase())) {
                    fldFound = true;
                    break;
                }
            }
            if (fldFound)
                break;
        }

        return fldFound ? null : fieldName;
    }

    /**
     * Returns the table view whose first colArray holds a column field with the same ID, or null.
     * Top-level fields never match. A table with an empty data list throws and also returns null.
     */
    public static com.quadetec.datatrakdirect.tools.NormTableView getTableFromField(Field field, ArrayList<Field> fields) {
        com.quadetec.datatrakdirect.tools.NormTableView normTableView = null;
        try {
            for (Field _field : fields) {
                if (_field.fType == FType.TABLE && _field.fldView != null) {
                    normTableView = (NormTableView) _field.fldView;
                    JSONObject tableData = normTableView.tableDataArray.get(0);
                    if(tableData != null && tableData.length() > 0){
                        JSONArray array = tableData.getJSONArray("colArray");
                        for(int i = 0; i < array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            Field cField = (Field)object.get("field");
                            if (cField.fldID == field.fldID)
                                return normTableView;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * Compares min and max as ints, so the doubles from getRange are truncated first: ranges
     * 1.5-10 and 1.9-10 count as unchanged. A missing bound reads as 0, so an empty range equals
     * one with min 0 and max 0.
     */
    public static boolean rangeChanged(JSONObject oldState, JSONObject newState) {
        boolean value = true;
        int oMin = getIntFromObject(oldState, "min");
        int oMax = getIntFromObject(oldState, "max");

        int nMin = getIntFromObject(newState, "min");
        int nMax = getIntFromObject(newState, "max");

        if (oMin != nMin || oMax != nMax)
            value = true;
        else
            value = false;

        return value;
    }

    /**
     * Builds a range holding min and/or max as doubles. A bound that is not a plain non-negative
     * decimal is left out, and if neither bound qualifies the object is empty.
     */
    public static JSONObject getRange(String minValue, String maxValue) {
        JSONObject rValue = new JSONObject();
        try {
            if (isStringNumeric(minValue) || isStringNumeric(maxValue)) {
                if (isStringNumeric(minValue))
                    rValue.put("min", Double.parseDouble(minValue));
                if (isStringNumeric(maxValue))
                    rValue.put("max", Double.parseDouble(maxValue));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return rValue;
    }

    /**
     * Accepts digits with an optional fraction only: 12 and 3.50 pass, while -1, .5, 1. and an
     * empty string fail. A null value throws.
     */
    public static boolean isStringNumeric(String value) {
        String pattern = "\\d+(?:\\.\\d+)?";
        return value.matches(pattern);
    }

    /**
     * Has every table view on every page refresh its raw field data; tables without a built view
     * are skipped.
     */
    public static void updateNormTableData(Form form){
        for (Page page : form.pages) {
            for (Field field : page.pFields) {
                if (field.fType == FType.TABLE) {
                    NormTableView tableView = (NormTableView) field.fldView;
                    if(tableView != null)
                        tableView.updateRawFields();
                }
            }
        }
    }

    /**
     * A top-level field matches when its fldID equals the view's ID. A table column field matches
     * only when its own view is this exact view object. Tables without a view or data are skipped.
     */
    public static Field getFieldFromView(ArrayList<Field> fields, View view){
        Field field = null;
        try {
            for(Field _field : fields){
                if(_field.fldID == view.getId()){
                    field = _field;
                    break;
                }
                if (_field.fType == FType.TABLE){
                    com.quadetec.datatrakdirect.tools.NormTableView tableView = (com.quadetec.datatrakdirect.tools.NormTableView) _field.fldView;
                    JSONObject tableData = (tableView == null || tableView.tableDataArray == null || tableView.tableDataArray.isEmpty()) ? null : tableView.tableDataArray.get(0);
                    JSONArray array = tableData == null ? new JSONArray() : tableData.getJSONArray("colArray");
                    for(int i = 0; i < array.length(); i++){
                        JSONObject object = array.getJSONObject(i);
                        Field cField = (Field)object.get("field");
                        if(cField.fldView == view){
                            field = cField;
                            break;
                        }
                    }
                }
            }
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
        }

        return field;
    }

    /**
     * Same flattening as buildMasterFieldList2, but for one list of fields: each table's column
     * fields follow the table and are marked tableField.
     */
    public static ArrayList<Field> buildPageFieldList(ArrayList<Field> allFields) {
        ArrayList<Field> mFieldList = new ArrayList<Field>();
        try {

            for (Field field : allFields) {
                mFieldList.add(field);
                if (field.fType == FType.TABLE){
                    com.quadetec.datatrakdirect.tools.NormTableView tableView = (com.quadetec.datatrakdirect.tools.NormTableView) field.fldView;
                    JSONObject tableData = tableView == null ? null : tableView.tableDataArray.get(0);
                    if(tableData != null && tableData.length() > 0){
                        JSONArray array = tableData.getJSONArray("colArray");
                        for(int i = 0; i < array.length(); i++){
                            JSONObject object = array.getJSONObject(i);
                            Field cField = (Field)object.get("field");
                            cField.tableField = true;
                            mFieldList.add(cField);

                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return mFieldList;
    }

    /**
     * Shows a range in two text boxes as whole numbers; for example, min 2.9 shows 2. A null or
     * empty range clears both boxes. Otherwise a missing bound leaves its box as it was.
     */
    public static void setRange(EditText minET, EditText maxET, JSONObject range) {
        try {

            if (range == null)
                range = new JSONObject();

            if (range.length() == 0) {
                minET.setText(null);
                maxET.setText(null);
                return;
            }

            if (range.has("min")) {
                int min = getIntFromObject(range, "min");
                minET.setText(String.format(Locale.ENGLISH, "%d", min));
            }

            if (range.has("max")) {
                int max = getIntFromObject(range, "max");
                maxET.setText(String.format(Locale.ENGLISH, "%d", max));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Plain text/value list of every saveable field across all pages, with no placeholder and no
     * visible key.
     */
    public static JSONArray nonLabelFieldChoiceList(ArrayList<Page> pages) {

        JSONArray choiceList = new JSONArray();

        try {
            for (Page page : pages) {
                for (Field field : page.pFields) {
                    if (saveableField(field)) {
                        JSONObject choiceObject = new JSONObject();
                        choiceObject.put("text",field.fldName);
                        choiceObject.put("value",field.fldID);
                        choiceList.put(choiceObject);
                    }
                }
            }
        }catch (Exception ex){
            Log.e(TAG,ex.toString());
        }

        return choiceList;
    }
    /**
     * Text/value list with values starting at 1, and no placeholder.
     */
    public static JSONArray makeChoices (String[] choices){

        JSONArray choiceList = new JSONArray();

        try {
            int value = 1;
            for(String choice : choices){
                JSONObject choiceObject = new JSONObject();
                choiceObject.put("text",choice);
                choiceObject.put("value",value);
                choiceList.put(choiceObject);
                value++;
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return choiceList;
    }

    /**
     * Menu row with text, detail, value and icon; the value is stored as a string, so 3 becomes
     * the text 3.
     */
    public static JSONObject menu (String label, String menu, int value, int icon){
        JSONObject row = null;
        try {
            row = new JSONObject();
            row.put("text",label);
            row.put("detail",menu);
            row.put("value", String.valueOf(value));
            row.put("icon",icon);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

        return row;
    }

    /**
     * Menu row carrying the group flags as well as the text, the value as a string, and the icon.
     */
    public static JSONObject menu2 (String label, int value, int icon, boolean is_group, boolean is_has_children){
        JSONObject row = null;
        try {
            row = new JSONObject();
            row.put("text",label);
            row.put("value", String.valueOf(value));
            row.put("icon",icon);
            row.put("isGroup", is_group);
            row.put("isHasChildren", is_has_children);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

        return row;
    }
    /**
     * parent must be an Activity; any other Context fails the cast and is only logged. Nothing
     * happens when no view has focus.
     */
    public static void hideKeyboard(Context parent){
        try {

            InputMethodManager imm = (InputMethodManager) parent.getSystemService(Activity.INPUT_METHOD_SERVICE);
            Activity activity = (Activity) parent;
            if (imm != null && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Joins the messages of popup actions, and of validate actions that have a message, whose
     * conditions are true for the current form values. The messages are joined with no separator,
     * and form values are read again before each evaluation. A null fldCAs ends with an empty
     * string.
     */
    public static String getPopUpMsg(Field field, FormRenderFragment renderFragment){
        String rValue = "";
        try {

            for (int i = 0; i < field.fldCAs.length(); i++) {
                Object object = field.fldCAs.get(i);
                if (object instanceof ConditionalAction) {
                    ConditionalAction ca = (ConditionalAction) object;
                    if (ca.caType == Constants.CATYPE_POPUP || (ca.caType == Constants.CATYPE_VALIDATE && !ca.caPMsg.equals(""))) {
                        renderFragment.getValuesFromForm();
                        boolean bGo = ca.evaluateCA(renderFragment.getDest_value_list());
                        if (bGo)
                            rValue = String.format("%s%s", rValue, ca.caPMsg);
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        return rValue;
    }

    /**
     * Puts each list item into a new JSONArray, in order.
     */
    public static JSONArray arrayListToJSONArray(ArrayList array) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Object object : array) {
                jsonArray.put(object);
            }
        } catch (Exception e) {
            Log.e("arrayListToJSONArray", e.toString());
        }

        return jsonArray;
    }

    /**
     * Splits the array into runs of chunkSize, with a shorter last run. For 7 items and size 3,
     * the loop adds items 0-3 and 3-6, and the single item left becomes a final chunk 6-7. For
     * exactly 6 items, the loop adds only 0-3, and the remainder step adds 3-6. Chunks are subList
     * views over one internal list.
     */
    public static ArrayList<List<JSONObject>> chunkArrayList(JSONArray array, int chunkSize){
        ArrayList<JSONObject> jsonObjArr = new ArrayList<>();
        ArrayList<List<JSONObject>> chunkedArr = new ArrayList<>();
        try {
            for(int xi = 0; xi < array.length(); xi++){
                jsonObjArr.add(array.getJSONObject(xi));
            }
            int totalElements = jsonObjArr.size();
            int startIndex = 0, endIndex = chunkSize;
            while (endIndex < jsonObjArr.size()) {
                chunkedArr.add(jsonObjArr.subList(startIndex, endIndex));
                totalElements -= chunkSize;
                startIndex = startIndex + chunkSize;
                endIndex = endIndex + chunkSize;
            }

            if (totalElements > 0) {
                chunkedArr.add(jsonObjArr.subList(startIndex, startIndex + totalElements));
            }

            Log.i("Chunked Array: ",chunkedArr.toString());
        }catch (Exception ex){
            Log.e("Chunk",ex.toString());
        }

        return chunkedArr;
    }

    /**
     * Header cell object with keys header_alignment and header_text.
     */
    public static JSONObject makeObject(String title, int alignment) throws Exception{
        JSONObject object = new JSONObject();

        object.put("header_alignment",alignment);
        object.put("header_text",title);
        return object;
    }
    /**
     * Column cell object with keys col_alignment and col_text.
     */
    public static JSONObject makeColObject(String title, int alignment) throws Exception{
        JSONObject object = new JSONObject();

        object.put("col_alignment",alignment);
        object.put("col_text",title);
        return object;
    }

    /**
     * Strips everything but digits, then formats by length. Numbers starting with 0 or 11 stay as
     * bare digits.
     */
    public static String formattedPhoneNumber(String formattedPN){
        formattedPN = formattedPN.replaceAll("[^0-9]","");

        if(!(formattedPN.startsWith("0") || formattedPN.startsWith("11"))){
            // With a leading 1: 15 gives 1 (5, 1555 gives 1 (555) with a trailing space, 1555123
            // gives 1 (555) 123, and 15551234567 gives 1 (555) 123-4567. A lone 1, or more than 11
            // digits, stays bare.
            if(formattedPN.startsWith("1")){
                if(formattedPN.length() > 1){
                    if(formattedPN.length() <= 4){
                        if(formattedPN.substring(1).length() < 3){
                            formattedPN = String.format("1 (%s",formattedPN.substring(1));
                        }else{
                            formattedPN = String.format("1 (%s) ",formattedPN.substring(1));
                        }
                    }else if(formattedPN.length() <= 7){
                        formattedPN = String.format("1 (%s) %s",formattedPN.substring(1,4),formattedPN.substring(4));
                    }else if(formattedPN.length() <= 11){
                        formattedPN = String.format("1 (%s) %s-%s",formattedPN.substring(1,4),formattedPN.substring(4,7),formattedPN.substring(7));
                    }
                }
            }else{
                // Without a leading 1: up to 3 digits stay bare, 5551234 gives 555-1234,
                // 5551234567 gives (555) 123-4567, and more than 10 digits stay bare.
                if(formattedPN.length() > 3){
                    if(formattedPN.length() <= 7)
                        formattedPN = String.format("%s-%s",formattedPN.substring(0,3),formattedPN.substring(3));
                    else if(formattedPN.length() <= 10)
                        formattedPN = String.format("(%s) %s-%s",formattedPN.substring(0,3),formattedPN.substring(3,6),formattedPN.substring(6));
                }
            }
        }

        return formattedPN;
    }

    /**
     * Only exactly 1 is true; 0, 2 and -1 are false.
     */
    public static boolean boolWithNumber(int number) {
        return number == 1;
    }

    public static int numberWithBool(boolean bValue) {
        return bValue ? 1 : 0;
    }

    /**
     * Date pattern for keys 1 to 5; any other key falls back to MM-dd-yyyy, the same as key 1.
     */
    public static String getXDateFormatFromKey(int key) {
        String d_format = "MM-dd-yyyy";
        switch (key) {
            case 1:
                d_format = "MM-dd-yyyy";
                break;
            case 2:
                d_format = "MMM-dd-yyyy";
                break;
            case 3:
                d_format = "dd-MM-yyyy";
                break;
            case 4:
                d_format = "dd-MMM-yyyy";
                break;
            case 5:
                d_format = "yyyy-MM-dd";
                break;
            default:
                d_format = "MM-dd-yyyy";
                break;
        }
        return d_format;
    }

    /**
     * Key 2 gives 24-hour time; key 1 and any other key give 12-hour time with AM/PM.
     */
    public static String getXTimeFormatFromKey(int key) {
        String t_format = "hh:mm a";

        switch (key) {
            case 1:
                t_format = "hh:mm a";
                break;
            case 2:
                t_format = "HH:mm";
                break;
            default:
                t_format = "hh:mm a";
                break;
        }
        return t_format;
    }

    /**
     * Scales to three fifths; for example, 20 gives 12.
     */
    public static float makeFontSize(float fontSize) {
        return (fontSize / 5) * 3;
    }

    /**
     * Scales by 3.7 fifths; for example, 20 gives 14.8.
     */
    public static float makeLabelFontSiz(float fontSize) {
        return (float) ((fontSize / 5.0f) * 3.7);
    }

    /**
     * Scales by four thirds; for example, 12 gives 16.
     */
    public static float makeLabelLineSize(float lineSize) {
        return (lineSize * 4) / 3;
    }
}
