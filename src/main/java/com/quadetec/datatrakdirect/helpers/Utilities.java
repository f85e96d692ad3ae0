/*
 * Static helpers used across the app's screens: they build and show alerts and progress dialogs,
 * store and apply a theme choice, convert between dp and pixels, parse strings into numbers with
 * zero defaults, read package and platform version data, and manage the language list. The theme
 * choice is a pair of ints in the "THEME" preferences file. setTheme writes both, getTheme and
 * getThemeID read them back with a default of 1, and setUpDarkTheme turns them into AppCompat's
 * default night mode. getLanguages builds the fixed language table that parseLangDict searches to
 * fill an Info object's language dictionary.
 */
package com.quadetec.datatrakdirect.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.cviews.CustomAlert;
import com.quadetec.datatrakdirect.cviews.Progress;
import com.quadetec.datatrakdirect.listeners.NListener;
import com.quadetec.datatrakdirect.listeners.PListener;
import com.quadetec.datatrakdirect.models.Info;

import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    private static final String TAG = "Utilities";

    /**
     * Null gives false instead of an exception; any other text must match the platform email
     * pattern as a whole, not just contain an address.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Title and message are string resource ids, not text; the OK button only dismisses, so
     * callers get no result back.
     */
    static void showDialog(Context context, int t, int m) {
        new AlertDialog.Builder(context)
                .setTitle(t).setMessage(m)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.dismiss())
                .show();
    }

    /**
     * Returns null when the context is null, so callers must check before showing; the dialog is
     * built here but not shown.
     */
    public static AlertDialog progressDialog(Context c) {
        if (c != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            View view = View.inflate(c, R.layout.layout_progress_bar, null);
            builder.setView(view);
            TextView lblTitle = view.findViewById(R.id.lblTitle);
            // Only the spinner is visible; the layout's title label is hidden.
            lblTitle.setVisibility(View.GONE);
            Progress progress = view.findViewById(R.id.progress);
            progress.setBackgroundTintList(ContextCompat.getColorStateList(c, R.color.title_color));
            progress.show();
            AlertDialog dialog = builder.create();
            // Back presses and outside taps cannot close it, so the caller has to dismiss it when
            // its work ends.
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                // A transparent window background shows only the inflated layout, without the
                // default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        } else
            return null;
    }

    public static void showAlert(Context context, String title, String m) {
        CAlert alert = new CAlert(context);
        alert.showAlert(title, m);
        alert.show();
    }

    public static void showStatusAlert(FragmentManager fm, boolean image, String message) {
        CustomAlert fragment = new CustomAlert();
        fragment.showMessage(image, message);
        fragment.show(fm, null);
    }

    public static void showWsError(Context context, String title, String code) {
        // The message is the error prefix resource, then the code with no space before it, then a
        // space and the second resource string.
        String msg = String.format("%s%s %s", context.getResources().getString(R.string.webservice_returns_error), code, context.getResources().getString(R.string.email_sent_to_CLSDS));
        CAlert alert = new CAlert(context);
        alert.showAlert(title, msg);
        alert.show();
    }

    public static Drawable bgBox(Context context) {
        // Each call returns a new drawable, so views never share one mutable box; the border is 1
        // pixel wide, not 1 dp.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(context, R.color.card_color));
        gd.setStroke(1, ContextCompat.getColor(context, R.color.text_color));
        return gd;
    }

    public static int getTheme(Context context) {
        // Same preferences file and key as setTheme; a missing key gives 1, which equals
        // AppCompatDelegate.MODE_NIGHT_NO.
        SharedPreferences shared = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        if (shared != null) {
            return shared.getInt("THEME", 1);
        } else
            return 1;
    }

    public static int getThemeID(Context context) {
        SharedPreferences shared = context.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        if (shared != null) {
            return shared.getInt("ID", 1);
        } else
            return 1;
    }

    public static void setTheme(Context context, int mode, int id) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new pair.
        SharedPreferences.Editor editor = context.getSharedPreferences("THEME", Context.MODE_PRIVATE).edit();
        editor.putInt("THEME", mode);
        editor.putInt("ID", id);
        editor.apply();
    }

    public static void setUpDarkTheme(Context context) {
        int mode = getTheme(context);
        int id = getThemeID(context);
        // With id 3 the stored mode is ignored, and isNightModeActive decides: it checks the
        // current default mode first and falls back to the system configuration only when that
        // default is neither YES nor NO.
        if (id == 3) {
            if (isNightModeActive(context)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else {
            // The stored int goes straight to AppCompat, so setTheme must be given one of
            // AppCompatDelegate's MODE_NIGHT constants.
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    /* NIGHT MODE */
    public static boolean isNightModeActive(Context context) {
        // Reads the process-wide AppCompat default, not the activity's local night mode.
        int currentMode = AppCompatDelegate.getDefaultNightMode();
        boolean isNightMode = false;
        switch (currentMode) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                isNightMode = true;
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                isNightMode = false;
                break;
            default:
                // Follow-system and all other modes take the answer from the resources' current
                // uiMode night bits, e.g. a device in dark mode reports UI_MODE_NIGHT_YES and this
                // returns true.
                int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                isNightMode = (currentNightMode == Configuration.UI_MODE_NIGHT_YES);
                break;
        }

        return isNightMode;
    }


    public static int getColorAttr(Context c, int attr) {
        try {
            // Resolves against the context's current theme, so the same attr can give different
            // colours under day and night themes.
            TypedArray arr = c.getTheme().obtainStyledAttributes(new int[]{attr});
            // A missing or non-colour attribute gives the default 0, fully transparent black; a
            // thrown exception also returns 0.
            int primaryColor = arr.getColor(0, 0);
            arr.recycle();
            return primaryColor;
        } catch (Exception e) {
            Log.e("getColorAttr", e.toString());
            return 0;
        }
    }

    /**
     * Vertical gradient from the header colour to a lighter shade of it
     */
    public static GradientDrawable gradientBg(Context c) {
        int colors_base = ContextCompat.getColor(c, R.color.header_color);
        // lighten scales the HSV brightness, e.g. a header brightness of 0.3 becomes 0.705 at the
        // bottom edge.
        int colorsEnd = lighten(colors_base, 2.35f);
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colors_base, colorsEnd});
    }

    /**
     * CAlert with Listeners
     */
    public static void customAlert(Context context, String title, String message, String positive, String negative, PListener pListener, NListener cListener) {
        CAlert alert = new CAlert(context);
        // Labels and listeners are set before show, so both buttons are wired when the dialog
        // appears.
        alert.setButtons(positive, negative);
        alert.setAlert(title, message);
        alert.setListener(pListener, cListener);
        alert.show();
    }

    /**
     * Custom Alert with only a close action
     */
    public static void showSweetAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.sweet_alert, null);
        builder.setView(v);

        TextView lblTitle = v.findViewById(R.id.lblTitle);
        TextView lblMessage = v.findViewById(R.id.lblMessage);
        LinearLayout llClose = v.findViewById(R.id.llClose);
        View llTable = v.findViewById(R.id.llTable);
        // The table section is hidden, leaving only the title, message and close controls.
        llTable.setVisibility(View.GONE);

        lblTitle.setText(title);
        lblMessage.setText(message);
        lblMessage.setVisibility(View.VISIBLE);

        AlertDialog dialog = builder.create();
        // Not cancelable, so the close label or the close row is the only way out.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView lblClose = v.findViewById(R.id.lblClose);
        General.makeBuilderButton(lblClose, ContextCompat.getColor(context, R.color.seg_color));
        // Both controls run the same dismissal, so tapping either one also hides the soft
        // keyboard.
        lblClose.setOnClickListener(k -> dismissSweetAlert(dialog, context));
        llClose.setOnClickListener(k -> dismissSweetAlert(dialog, context));
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static void dismissSweetAlert(AlertDialog dialog, Context context) {
        dialog.dismiss();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity; any other context throws ClassCastException here, after
        // the dialog is already dismissed.
        Activity a = (Activity) context;
        // Hiding needs the focused view's window token, so nothing is hidden when no view has
        // focus.
        if (a.getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Convert display dimensions to fit all phones
     * Accepts an integer values from the DIMENS
     */
    public static int dpToPx(int dimen) {
        // Uses the system display metrics, not an app context, and truncates, e.g. 10 dp at
        // density 2.625 is 26.25 and returns 26.
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        return (int) (dimen * m.density);
    }

    public static int dpToPxDouble(double dimen) {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        return (int) (dimen * m.density);
    }

    /**
     * @param px - Pixel values from a device
     * @return - The equivalent DP value of the inserted Pixel
     */
    public static int pxToDp(int px) {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        // Truncating division, e.g. 100 px at density 2.625 is 38.09 and returns 38.
        return (int) (px / m.density);
    }

    /**
     * @return Device Screen width
     */
    public static int getScreenWidth(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        // widthPixels is the default display's width in the current orientation.
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * @param a - Activity
     * @return - Returns the width in DP
     */
    public static int getScreenWidthInDp(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = a.getResources().getDisplayMetrics().density;
        // Pixel width divided by density and truncated, e.g. 1080 px at density 2.625 gives 411
        // dp.
        return (int) (metrics.widthPixels / logicalDensity);
    }

    /**
     * @return Device Screen height
     */
    public static int getScreenHeight(Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int deviceType(Context a) {
        // Returns 2 for tablets and 3 for all other devices; callers compare against these codes.
        if (isTablet(a)) {
            return 2;
        } else
            return 3;
    }

    public static boolean isTablet(Context a) {
        // Masks out the size bucket, so large and xlarge screens count as tablets, while normal
        // and small screens do not.
        return (a.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int convertStringToInt(String strValue) {
        int intValue = 0;
        try {
            // Null, empty, decimal or out-of-range text leaves the result at 0, so a parsed 0
            // cannot be told apart from a failure.
            intValue = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
        }
        return intValue;
    }

    public static boolean strToBool(String boolToCheck) {
        // Case-sensitive: only exactly "true" or "1" count, so "True" or "yes" give false.
        return boolToCheck != null && (boolToCheck.equals("true") || boolToCheck.equals("1"));
    }

    public static int convertStringNumber(String s) {
        int val = 0;
        try {
            // The English format accepts comma grouping and a decimal point, and parse reads only
            // the leading number, e.g. "1,234.56" gives 1234.56, truncated to 1234, and "12abc"
            // gives 12; text with no leading number is logged and returns 0.
            NumberFormat f = NumberFormat.getNumberInstance(Locale.ENGLISH);
            val = f.parse(s).intValue();
        } catch (ParseException pe) {
            Log.e(TAG, pe.toString());
        }
        return val;
    }

    public static double convertStringToDouble(String val) {
        double dblVal = 0.0;
        try {
            dblVal = Double.valueOf(val);
        } catch (NumberFormatException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return dblVal;
    }

    public static int getBuildVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Looks up the app's own package; 0 is returned if that lookup fails.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return versionCode;
    }

    public static String getBuildVersionName(Context context) {
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return versionName;
    }

    public static String getAndroidVersion() {
        //get the Android version
        StringBuilder strVersion = new StringBuilder();
        // Starts with the release string, e.g. "13", and then appends each matching code name.
        strVersion.append(Build.VERSION.RELEASE);

        //iterate thru all of the fields defined in the Build.VERSION_CODES class
        Field[] arrayOfField = Build.VERSION_CODES.class.getFields();

        //append the name of every field matching the running sdk version
        for (Field field : arrayOfField) {
            String versionCodeNamevals = field.getName();
            int sdkVersionval = -1;

            try {
                // The fields are static, so the object argument is ignored; a field that is not an
                // int throws and stays at -1, which matches no SDK level.
                sdkVersionval = field.getInt(new Object());
            } catch (IllegalArgumentException | IllegalAccessException | NullPointerException e) {
                Log.e(TAG, e.toString());
            }

            if (sdkVersionval == Build.VERSION.SDK_INT) {
                // Every field whose value equals the running SDK level is appended, e.g. "13 -
                // TIRAMISU"; if several names share a level, each is added.
                strVersion.append(" - ").append(versionCodeNamevals);
            }
        }

        return strVersion.toString().trim();
    }

    /**
     * Sixteen entries with ids 1 to 16; parseLangDict relies on English being at index 0.
     */
    public static JSONArray getLanguages() {
        JSONArray data = new JSONArray();
        try {
            data.put(langDic(1, "English", "en"));
            data.put(langDic(2, "French", "fr"));
            data.put(langDic(3, "Spanish", "es"));
            data.put(langDic(4, "German", "de"));
            data.put(langDic(5, "Chinese (Simplified)", "zh"));
            data.put(langDic(6, "日本語", "ja"));
            data.put(langDic(7, "Dutch", "nl"));
            data.put(langDic(8, "Greek", "el"));
            data.put(langDic(9, "Czech", "cs"));
            data.put(langDic(10, "Swedish", "sv"));
            data.put(langDic(11, "Italian", "it"));
            data.put(langDic(12, "Polish", "pl"));
            data.put(langDic(13, "Norwegian", "no"));
            data.put(langDic(14, "Ukrainian", "uk"));
            data.put(langDic(15, "Russian", "ru"));
            data.put(langDic(16, "Georgian", "ka"));
        } catch (Exception e) {
            Log.e("MakelLa", e.toString());
        }
        return data;
    }

    /**
     * Each entry has the keys "id", "desc" and "abbr"; abbr is the locale code compared with the
     * saved locale.
     */
    private static JSONObject langDic(int id, String desc, String abbr) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("desc", desc);
        obj.put("abbr", abbr);
        return obj;
    }

    /**
     * Function to delete a folder and the files directly inside it
     */
    public static void deleteFolder(Context c, String folder) {
        try {
            // The folder is resolved inside the app's private files directory.
            File folder_to_del = new File(c.getFilesDir() + File.separator + folder);
            if (folder_to_del.exists() && folder_to_del.isDirectory()) {
                String[] children = folder_to_del.list();
                // Only direct children are deleted. A child that is itself a non-empty folder
                // fails to delete and is logged, and the folder delete below then fails too.
                for (String child : Objects.requireNonNull(children)) {
                    File f = new File(folder_to_del, child);
                    if (!f.delete()) {
                        // delete failed
                        Log.e("File Deletion Failed", "Failed");
                    }
                }
            }
            // Runs even when the path does not exist; delete then returns false and the failure is
            // logged.
            if (!folder_to_del.delete()) {
                // delete failed
                Log.e(TAG, "Failed");
            }
        } catch (Exception e) {
            Log.e("U_deleteFolder", e.toString());
        }
    }

    /**
     * @param color  - Provide a color in Integer form
     * @param factor - Multiplier to lighten the given color
     * @return - A lighter color
     */
    public static int lighten(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only brightness is scaled, and hue and saturation are kept; HSVToColor returns an opaque
        // colour, so the input's alpha is lost.
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    public static float convertDoubleToFloat(double val) {
        return (float) val;
    }

    /**
     * @param view     - EditText to highlight
     * @param errMsg   - String text to write in error screen
     * @param errorMsg - Error string from Resources
     */
    public static String addToErrorList(View view, String errMsg, String errorMsg) {
        view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.error_box_white));
        // The caller chains the returned strings; %n puts the platform line separator between the
        // label and the resource message.
        return String.format("%s %n%s", errMsg, errorMsg);
    }

    /**
     * Remove the error from the given EditText
     */
    public static void clearError(View view) {
        view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.empty_box));
    }

    public static String getAppLabel(Context c) {
        final PackageManager pm = c.getPackageManager();
        ApplicationInfo appInfo;
        try {
            // Queries by the app's own package name; "Unknown" is returned only if that lookup
            // fails.
            appInfo = pm.getApplicationInfo(c.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
        return (String) pm.getApplicationLabel(appInfo);
    }

    public static void parseLangDict(Info info, Context context) {
        try {
            // The list is rebuilt on each call and replaces info.langArray before the search.
            info.langArray = getLanguages();
            for (int s = 0; s < info.langArray.length(); s++) {
                JSONObject singleObject = info.langArray.getJSONObject(s);
                // With no saved locale, English is saved with id 1 and the first entry, English,
                // becomes the dictionary.
                if (CommonFunctions.getLangLocale(context) == null) {
                    // Switch the locale to English
                    CommonFunctions.saveLocale(context, "en", 1);
                    info.langDict = info.langArray.getJSONObject(0);
                } else {
                    // Otherwise the entry whose abbr equals the saved locale wins; if none
                    // matches, info.langDict keeps its previous value.
                    if (singleObject.getString("abbr").equals(CommonFunctions.getLangLocale(context))) {
                        info.langDict = singleObject;
                    }
                }
            }
            // If langDict is still null here, toString throws and the catch below logs it.
            Log.e("Home_Configure", info.langDict.toString());
        } catch (Exception e) {
            Log.e("Home_Configure", e.toString());
        }
    }
}
