/*
 * Static helpers shared by the app's screens: they build background drawables, show the key
 * dialog, the help popup and the form render screen, save sign-in settings to shared preferences,
 * map form-field types to property editors and field views, read choice lists stored as JSON
 * arrays of objects with "text" and "value" keys, and prepare files in the app's internal storage.
 * The report export runs in a fixed order: exportBundle packs the request, exportFile downloads
 * the bytes through APIHelper, and on success prepareFile calls writeBytesToFileClassic and then
 * displaySharingMenu. Several file helpers share a "Reports" folder under getFilesDir(). Each of
 * them calls delete and then mkdir on that folder before it builds its path.
 */
package com.quadetec.datatrakdirect.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quadetec.datatrakdirect.R;
import com.quadetec.datatrakdirect.activities.HomeActivity;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.fb.FB_Fragment;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.BarCodeProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.CheckBoxProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.DateTimeProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.FormProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.HelpButtonProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.LabelProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.MultiMediaProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.NormTableProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.SelectProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.TextBoxProperty;
import com.quadetec.datatrakdirect.fragments.menu.formbuilder.properties.VSliderProperty;
import com.quadetec.datatrakdirect.fragments.subjects.KeyFragment;
import com.quadetec.datatrakdirect.fragments.subjects.formrender.FormRenderFragment;
import com.quadetec.datatrakdirect.models.FRModel;
import com.quadetec.datatrakdirect.models.FType;
import com.quadetec.datatrakdirect.models.Field;
import com.quadetec.datatrakdirect.models.Info;
import com.quadetec.datatrakdirect.tools.AudioView;
import com.quadetec.datatrakdirect.tools.BarCodeView;
import com.quadetec.datatrakdirect.tools.CheckBoxView;
import com.quadetec.datatrakdirect.tools.DateTimeView;
import com.quadetec.datatrakdirect.tools.HelpButtonView;
import com.quadetec.datatrakdirect.tools.ImageCView;
import com.quadetec.datatrakdirect.tools.LabelView;
import com.quadetec.datatrakdirect.tools.NumberSliderView;
import com.quadetec.datatrakdirect.tools.PartialDateView;
import com.quadetec.datatrakdirect.tools.RadioView;
import com.quadetec.datatrakdirect.tools.SelectView;
import com.quadetec.datatrakdirect.tools.SketchpadView;
import com.quadetec.datatrakdirect.tools.TextFieldView;
import com.quadetec.datatrakdirect.tools.VideoCView;
import com.quadetec.datatrakdirect.tools.VsliderView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder of string constants and static methods only. The private constructor below stops anyone
 * creating an instance.
 */
public class Common {
    /**
     * Default base addresses for the main, table-of-contents and help web services. savePref
     * stores per-user values of the same kind from Info under the keys wsURL, tocWSURL and
     * helpWSURL.
     */
    public static final String WS_URL       = "https://webapi.service.example/api";
    public static final String TOC_WS_URL   = "https://toc.service.example/api";
    public static final String HELP_WS_URL  = "https://webdev.service-eu.example/api";

    /**
     * Help service address on a local development host. WS_NAME is a display label of the kind
     * that savePref stores under wsName.
     */
    public static final String LOCAL_HELP_WS_URL = "http://devhost.example:3342/api";
    public static final String WS_NAME      = "Local Host";

    /**
     * Addresses of outside pages: the privacy disclosure, the translation endpoint, the help desk
     * and the privacy policy. Nothing in this class reads them.
     */
    public static final String DISCLOSURE_URL = "https://www.vendor.example/privacy-policy/";
    public static final String TRANSLATE_URL = "https://translation.googleapis.com/language/translate/v2?key=YOUR_API_KEY";
    public static final String DT_Help_URL = "https://support.helpdesk.example/support/home";
    public static final String DT_Privacy_Policy = "https://www.product.example/html/EULA.html";

    public static boolean isValidEmail(String target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * The eight radii are x and y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners. The first four values are 30, so only the top two corners are rounded, by 30
     * pixels. The bottom edge stays square, which suits a header or tab shape.
     */
    public static GradientDrawable bgDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});

        return gradientDrawable;
    }

    /**
     * Dark gray fill with every corner rounded by the same radius. The radius is in raw pixels, so
     * callers convert dp values before they pass them in.
     */
    public static GradientDrawable bgDraw(int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.DKGRAY);
        gradientDrawable.setCornerRadius(radius);

        return gradientDrawable;
    }


    private Common() { }

    /**
     * All eight radii are 20 pixels, which rounds the four corners equally. That is the same
     * result as setCornerRadius(20).
     */
    public static GradientDrawable cornerDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadii(new float[]{20, 20, 20, 20, 20, 20, 20, 20});

        return gradientDrawable;
    }

    /**
     * White box with a 2-pixel dark gray border and square corners. Each call returns a new
     * drawable, so a view that changes it does not affect other views.
     */
    public static Drawable boxBg() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setStroke(2, Color.DKGRAY);

        return drawable;
    }

    /**
     * The corner radius is 5dp, converted to pixels through Utilities.dpToPx. The 1-pixel white
     * stroke is in raw pixels and does not scale with screen density.
     */
    public static Drawable bgBox(int thisColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(thisColor);
        drawable.setCornerRadius(Utilities.dpToPx(5));
        drawable.setStroke(1, Color.WHITE);

        return drawable;
    }

    /**
     * Passes Info to KeyFragment under the key "Info", which the fragment must read back under
     * that same key. The dialog is shown with a null tag, so the FragmentManager cannot look it up
     * by tag later.
     */
    public static void showKeyView(FragmentManager fm, Info info) {
        Bundle args = new Bundle();
        args.putParcelable("Info", info);

        KeyFragment keyFragment = new KeyFragment();
        keyFragment.setArguments(args);
        keyFragment.show(fm, null);
    }
    /**
     * The model travels under the key "FRModel". The activity must be a HomeActivity: the cast
     * throws ClassCastException for any other activity, and only HomeActivity.goToFragment shows
     * the new fragment.
     */
    public static void moveToFormRender(Activity activity, FRModel frModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("FRModel", frModel);

        FormRenderFragment newFormFragment = new FormRenderFragment();
        newFormFragment.setArguments(bundle);
        ((HomeActivity) activity).goToFragment(newFormFragment);
    }

    /**
     * Writes the sign-in settings into the private preferences file "UserCredentials". The key
     * names here must match the ones used wherever these settings are read back.
     */
    public static void savePref(Context context, Info objInfo) {
        SharedPreferences oPreferences = context.getSharedPreferences("UserCredentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oPreferences.edit();

        editor.putInt("id", objInfo.userID);
        editor.putString("email", objInfo.userEmail);
        // The password is kept only for the remembered sign-in, which sends it again.
        if (objInfo.bRemember) editor.putString("pwd", objInfo.userPassword);
        else editor.remove("pwd");
        editor.putString("wsURL", objInfo.wsURL);
        editor.putString("wsName", objInfo.wsName);
        editor.putBoolean("bRemember", objInfo.bRemember);
        editor.putInt("userType", objInfo.userType);
        editor.putString("tocWSURL", objInfo.tocWSURL);
        editor.putString("helpWSURL", objInfo.helpWSURL);

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // Readers in the same process therefore see the new values right away.
        editor.apply();
    }

    /**
     * SuppressLint("Range") is there because getColumnIndex can return -1, and the lint check for
     * that is turned off here.
     */
    @SuppressLint("Range")
    public static String getFileName(Uri uri, Context context) {
        String result = null;

        if (uri.getScheme().equals("content")) {
            // try-with-resources closes the cursor even when the read throws. A null cursor is
            // allowed and just skips the lookup.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        // A path with no slash is returned whole.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * The branches are tested in order, and the first branch whose file-name ending
     * (case-insensitive) or MIME substring matches wins. For example, name "clip" with type
     * "video/mpeg" hits the "mpeg" test first and gives ".mp3", not ".mp4". Word files map to
     * ".doc" and text files to ".text". When nothing matches, the result is "". fileType must not
     * be null, because contains is called on it.
     */
    public static String getExtnFileName(String fileName, String fileType) {
        String fExtn = "";
        String lString = fileName.toLowerCase();

        if (lString.endsWith(".pdf") || fileType.contains("pdf")) {
            fExtn = ".pdf";
        } else if (lString.endsWith(".text") || lString.endsWith(".txt") || fileType.contains("text/plain")) {
            fExtn = ".text";
        } else if (lString.endsWith(".docx") || lString.endsWith(".doc") || fileType.contains("openxmlformats-officedocument")) {
            fExtn = ".doc";

        } else if (lString.endsWith(".mpeg") || lString.endsWith(".mp3") || fileType.contains("mpeg")) {
            fExtn = ".mp3";

        } else if (lString.endsWith(".mp4") || lString.endsWith(".mkv") || fileType.contains("video")) {
            fExtn = ".mp4";

        } else if (lString.endsWith(".excel") || lString.endsWith(".xls") || fileType.contains("ms-excel")) {
            fExtn = ".xls";

        } else if (lString.endsWith(".zip") || fileType.contains("zip")) {
            fExtn = ".zip";
        }
        return fExtn;
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and collects them in memory. Any
     * exception returns null rather than partial data. The stream is not closed here, so the
     * caller still owns it.
     */
    public static byte[] getBytes(InputStream inputStream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        try {
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }

        } catch (Exception e) {
            Log.e("Common", e.toString());
            return null;
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Resource names are lower case, so the given name is lowercased before getIdentifier searches
     * the app package's drawables. An unknown name gives id 0, and getDrawable then throws
     * Resources.NotFoundException.
     */
    public static Drawable getDrawable(Context context, String pName) {
        Resources resources = context.getResources();
        @SuppressLint("DiscouragedApi") final int resourceId = resources.getIdentifier(pName.toLowerCase(), "drawable", context.getPackageName());
        return resources.getDrawable(resourceId);
    }

    /**
     * Chooses the property editor for the field being edited in the form builder. A null field
     * means the form itself, which gets a FormProperty. Every editor is built with the context and
     * then bound to the builder fragment through init(parent).
     */
    public static View propertyView(Field field, FB_Fragment parent, Context context) {
        View fldProperty = null;

        if (field == null) {
            FormProperty formProperty = new FormProperty(context);
            formProperty.init(parent);
            fldProperty = formProperty;

        } else {
            // Field types that share an editor are grouped in one case. Types with no case, such
            // as MULTISELECT, UPLOAD, SEP or PARTDATE, leave fldProperty null, and the method then
            // returns null.
            switch (field.fType) {
                case LABEL -> {
                    LabelProperty LabelProperty = new LabelProperty(context);
                    LabelProperty.init(parent);
                    fldProperty = LabelProperty;
                }
                case DATETIME -> {
                    DateTimeProperty dtProperty = new DateTimeProperty(context);
                    dtProperty.init(parent);
                    fldProperty = dtProperty;
                }
                case TEXT, EMAIL, MEMO, NUMBER, SLIDER -> {
                    TextBoxProperty txtProperty = new TextBoxProperty(context);
                    txtProperty.init(parent);
                    fldProperty = txtProperty;
                }
                case CHECK -> {
                    CheckBoxProperty chkBoxProperty = new CheckBoxProperty(context);
                    chkBoxProperty.init(parent);
                    fldProperty = chkBoxProperty;
                }
                case SELECT, RADIO -> {
                    SelectProperty selectProperty = new SelectProperty(context);
                    selectProperty.init(parent);
                    fldProperty = selectProperty;
                }
                case AUDIO, AV, IMAGE, SKETCHPAD, SIGNATURE, IMAGELABEL -> {
                    MultiMediaProperty multiMediaProperty = new MultiMediaProperty(context);
                    multiMediaProperty.init(parent);
                    fldProperty = multiMediaProperty;
                }
                case BARCODE -> {
                    BarCodeProperty barCodeProperty = new BarCodeProperty(context);
                    barCodeProperty.init(parent);
                    fldProperty = barCodeProperty;
                }
                case HELPBUTTON -> {
                    HelpButtonProperty helpButtonProperty = new HelpButtonProperty(context);
                    helpButtonProperty.init(parent);
                    fldProperty = helpButtonProperty;
                }
                case TABLE, NORM -> {
                    NormTableProperty normTableProperty = new NormTableProperty(context);
                    normTableProperty.init(parent);
                    fldProperty = normTableProperty;
                }
                case VSLIDER -> {
                    VSliderProperty vSliderProperty = new VSliderProperty(context);
                    vSliderProperty.init(parent);
                    fldProperty = vSliderProperty;
                }
            }
        }
        // The panel is 400dp wide on tablets and 280dp elsewhere, with 3dp margins on all sides.
        // It is pinned to the parent's end edge. The parameters are RelativeLayout ones, so the
        // caller must add the view to a RelativeLayout.
        int margins = Utilities.dpToPx(3);
        int w;
        if (Utilities.isTablet(context)) {
            w = 400;
        } else { w = 280; }

        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(Utilities.dpToPx(w), RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(margins, margins, margins, margins);
        cardParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        if (fldProperty != null) {
            fldProperty.setLayoutParams(cardParams);
        }
        return fldProperty;
    }

    /**
     * Forwards the selection state and action code to the field's own view by casting fldView to
     * the class that matches fType. If fldView is not that class, ClassCastException is thrown.
     * Types with no case, such as TABLE, SEP or UPLOAD, are ignored.
     */
    public static void hilightFields(Field field, boolean select, int pAction) {
        switch (field.fType) {
            case LABEL -> {
                LabelView fldView = (LabelView) field.fldView;
                fldView.setState(select, pAction);
            }
            case DATETIME -> {
                DateTimeView fldView = (DateTimeView) field.fldView;
                fldView.setState(select, pAction);
            }
            case TEXT, EMAIL, MEMO, NUMBER -> {
                TextFieldView fldView = (TextFieldView) field.fldView;
                fldView.setState(select, pAction);

            }
            // Here SLIDER has its own NumberSliderView, even though propertyView gives it the same
            // editor as text fields.
            case SLIDER -> {
                NumberSliderView fldView = (NumberSliderView) field.fldView;
                fldView.setState(select, pAction);
            }
            case CHECK -> {
                CheckBoxView fldView = (CheckBoxView) field.fldView;
                fldView.setState(select, pAction);

            }
            case SELECT -> {
                SelectView fldView = (SelectView) field.fldView;
                fldView.setState(select, pAction);
            }
            case RADIO -> {
                RadioView fldView = (RadioView) field.fldView;
                fldView.setState(select, pAction);
            }
            case AUDIO -> {
                AudioView fldView = (AudioView) field.fldView;
                fldView.setState(select, pAction);
            }
            case AV -> {
                VideoCView fldView = (VideoCView) field.fldView;
                fldView.setState(select, pAction);
            }
            case IMAGE -> {
                ImageCView fldView = (ImageCView) field.fldView;
                fldView.setState(select, pAction);
            }
            // The three drawing-style types share one view class, SketchpadView.
            case SKETCHPAD, SIGNATURE, IMAGELABEL -> {
                SketchpadView fldView = (SketchpadView) field.fldView;
                fldView.setState(select, pAction);
            }
            case BARCODE -> {
                BarCodeView fldView = (BarCodeView) field.fldView;
                fldView.setState(select, pAction);
            }
            case HELPBUTTON -> {
                HelpButtonView fldView = (HelpButtonView) field.fldView;
                fldView.setState(select, pAction);
            }
            case VSLIDER -> {
                VsliderView fldView = (VsliderView) field.fldView;
                fldView.setState(select, pAction);
            }
            case PARTDATE -> {
                PartialDateView fldView = (PartialDateView) field.fldView;
                fldView.setState(select, pAction);
            }
        }
    }

    /**
     * Lightens a color by moving each bright channel toward 255. For example, red 200 with factor
     * 0.5 gives 255 - round(55 * 0.5) = 255 - 28 = 227. A factor below 1 brightens, 1 leaves the
     * color unchanged, and alpha is always kept.
     */
    public static int manipulateColorBrightness(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Only the brighter channels are scaled towards white
        if (r > 127) { r = 255 - Math.round((255 - r) * factor); }
        if (g > 127) { g = 255 - Math.round((255 - g) * factor); }
        if (b > 127) { b = 255 - Math.round((255 - b) * factor); }

        // Math.min caps each channel at 255 before argb packs them back together.
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Measures each item's "text" at the given text size and returns the widest one in pixels,
     * with the fraction truncated. A null or empty array gives 0. If an item lacks "text", the
     * exception is logged and the widest width found so far is returned.
     */
    public static int getChoiceListWidth(float pTextSize, JSONArray dataArray) {
        float maxWidth = 0F;

        try {
            if (dataArray == null) { dataArray = new JSONArray(); }
            for(int i=0; i<dataArray.length(); i++) {
                JSONObject level = dataArray.getJSONObject(i);
                String text = level.getString("text");

                // A new TextPaint is made per item. Only its text size is set, so the measurement
                // uses the default typeface.
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(pTextSize);
                float textMeasure = textPaint.measureText(text);

                if (textMeasure > maxWidth) { maxWidth = textMeasure; }
            }

        } catch (Exception e) {
            Log.e("getChoiceListWidth", e.toString());
        }
        return (int) maxWidth;
    }

    /**
     * Turns a field type name from JSON into FType. Matching is exact and case-sensitive, so
     * "Text" or any unknown name falls back to LABEL. "table" and "norm" both map to TABLE. No
     * string maps to PARTDATE. A null argument throws NullPointerException at the switch.
     */
    public static FType getType(String string) {
        FType fType;
        switch (string) {
            case "datetime" -> fType = FType.DATETIME;
            case "text" -> fType = FType.TEXT;
            case "email" -> fType = FType.EMAIL;
            case "memo" -> fType = FType.MEMO;
            case "number" -> fType = FType.NUMBER;
            case "slider" -> fType = FType.SLIDER;
            case "check" -> fType = FType.CHECK;
            case "select" -> fType = FType.SELECT;
            case "multiselect" -> fType = FType.MULTISELECT;
            case "radio" -> fType = FType.RADIO;
            case "audio" -> fType = FType.AUDIO;
            case "av" -> fType = FType.AV;
            case "image" -> fType = FType.IMAGE;
            case "upload" -> fType = FType.UPLOAD;
            case "sketchpad" -> fType = FType.SKETCHPAD;
            case "signature" -> fType = FType.SIGNATURE;
            case "imagelabel" -> fType = FType.IMAGELABEL;
            case "barcode" -> fType = FType.BARCODE;
            case "helpbutton" -> fType = FType.HELPBUTTON;
            case "table", "norm" -> fType = FType.TABLE;
            case "sep" -> fType = FType.SEP;
            case "vslider" -> fType = FType.VSLIDER;
            default -> fType = FType.LABEL;
        }
        return fType;
    }

    /**
     * Builds a string of n characters, each picked at random from the character set below, so n =
     * 0 gives "". A new Random is created for every character.
     */
    public static String getAlphaNumericString(int n) {
        String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        StringBuilder sb = new StringBuilder(n);
        for (int i=0; i<n; i++) {
            int index = new Random().nextInt(AlphaNumericString.length());
            sb.append(AlphaNumericString.charAt(index));
        }
        return sb.toString();
    }

    /**
     * docType 2 maps to the local inventory label and 3 to the assigned-to-subject label. Any
     * other value keeps the awaiting-acceptance label.
     */
    public static String getDispText(Context context, int docType) {
        String dispStr = context.getString(R.string.awaiting_incoming_acceptance);
        if (docType == 2) {
            dispStr = context.getString(R.string.local_inventory);
        } else if (docType == 3) {
            dispStr = context.getString(R.string.assigned_to_subject);
        }
        return dispStr;
    }

    /**
     * Shows a centered help card with the field name in bold, the help message and a Close button
     * that dismisses the popup. The card's views are built in code, and the popup holds only the
     * card.
     */
    public static void showHelpView(View view, String fieldName, String helpMsg) {
        int margins = Utilities.dpToPx(5);

        CardView cardView = new CardView(view.getContext());
        cardView.setMinimumWidth(Utilities.dpToPx(250));
        cardView.setRadius(margins);

        LinearLayout linearLayout = new LinearLayout(view.getContext());
        linearLayout.setPadding(margins, margins, margins, margins);
        linearLayout.setMinimumWidth(Utilities.dpToPx(250));
        linearLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.help_color));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linLayoutParams.setMargins(margins, margins, margins, margins);

        TextView fieldTitle = new TextView(view.getContext());
        fieldTitle.setText(fieldName);
        fieldTitle.setTextColor(Color.BLACK);
        fieldTitle.setTypeface(null, Typeface.BOLD);
        fieldTitle.setTextSize(16);
        linearLayout.addView(fieldTitle, linLayoutParams);

        TextView fieldMsg = new TextView(view.getContext());
        fieldMsg.setTextSize(14);
        fieldMsg.setTextColor(Color.BLACK);
        fieldMsg.setTypeface(null, Typeface.NORMAL);
        // This second setTextColor call replaces the black set just above, so this color is the
        // one shown.
        fieldMsg.setTextColor(Color.parseColor("#0C0900"));
        fieldMsg.setText(helpMsg);
        linearLayout.addView(fieldMsg, linLayoutParams);

        LinearLayout buttonHolder = new LinearLayout(view.getContext());
        buttonHolder.setGravity(Gravity.END);
        TextView closeBtn = new TextView(view.getContext());
        closeBtn.setText(view.getContext().getString(R.string.close));
        closeBtn.setMinWidth(Utilities.dpToPx(60));
        General.makeWhiteButton(closeBtn);
        buttonHolder.addView(closeBtn, linLayoutParams);
        linearLayout.addView(buttonHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cardView.addView(linearLayout);

        PopupWindow popWindow = new PopupWindow(cardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-focusable popup does not take input focus away from the window under it.
        popWindow.setFocusable(false);
        popWindow.setElevation(20);
        popWindow.setOutsideTouchable(true);

        closeBtn.setOnClickListener(cView -> popWindow.dismiss());
        // showAtLocation uses the given view only for its window token, so the view must already
        // be attached to a window. The offsets are zero, so the card sits exactly in the window's
        // center.
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Hides the soft keyboard for the view that currently has focus. A null activity, or a window
     * with no focused view, returns at once.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) { return; }
        try {
            // Check if no view has focus:
            if (activity.getCurrentFocus() == null) {
                return;
            }
            View focusView = activity.getCurrentFocus();
            // Focus is cleared first, and the hide request then uses the same view's window token,
            // which is kept in focusView.
            focusView.clearFocus();

            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("Common_Hide", e.toString());
        }
    }

    /**
     * The align argument is used as the label's layout width, not as its gravity, and the text is
     * always start-aligned. The parent's context must be an Activity, or the cast throws. A screen
     * width under 600 from Utilities.getScreenWidth gives 12sp text, and anything wider gives
     * 13sp.
     */
    public static void makeLabel(LinearLayout main, String text, int align) {
        TextView textView = new TextView(main.getContext());
        textView.setText(text);
        textView.setGravity(Gravity.START);
        textView.setTextColor(Color.WHITE);

        int screenWidth = Utilities.getScreenWidth((Activity) main.getContext());

        textView.setTextSize(screenWidth < 600 ? 12.0F : 13.0F);
        int pads = Utilities.dpToPx(2);
        textView.setPadding(pads, 0, pads, 0);

        main.addView(textView, new LinearLayout.LayoutParams(align, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same as the three-argument makeLabel, except the label also gets the view id fID so callers
     * can find it later with findViewById.
     */
    public static void makeLabelWithID(LinearLayout main, String text, int align, int fID) {
        TextView textView = new TextView(main.getContext());
        textView.setText(text);
        textView.setId(fID);
        textView.setGravity(Gravity.START);
        textView.setTextColor(Color.WHITE);

        int screenWidth = Utilities.getScreenWidth((Activity) main.getContext());

        textView.setTextSize(screenWidth < 600 ? 12.0F : 13.0F);
        int pads = Utilities.dpToPx(2);
        textView.setPadding(pads, 0, pads, 0);

        main.addView(textView, new LinearLayout.LayoutParams(align, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Here align is the text gravity and weight is the layout width. colorID goes straight to
     * setTextColor, so it must be a color value, not a resource id.
     */
    public static void makeLabelWithColor(LinearLayout main, String text, int colorID, int align, int weight) {
        TextView textView = new TextView(main.getContext());
        textView.setText(text);
        textView.setGravity(align);
        textView.setTextColor(colorID);

        int screenWidth = Utilities.getScreenWidth((Activity) main.getContext());

        textView.setTextSize(screenWidth < 600 ? 12.0F : 13.0F);
        int pads = Utilities.dpToPx(2);
        textView.setPadding(pads, 0, pads, 0);

        main.addView(textView, new LinearLayout.LayoutParams(weight, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * Unlike the other label helpers, this one needs no Activity cast. It turns null text into "",
     * uses a fixed 14sp size and the theme's text_color, and uses fldCol as the width.
     */
    public static void makeLabel(LinearLayout mainLayout, String text, int align, int fldCol) {
        TextView textView = new TextView(mainLayout.getContext());
        textView.setText(text != null ? text : "");
        textView.setGravity(align);
        textView.setTextColor(ContextCompat.getColor(mainLayout.getContext(), R.color.text_color));
        textView.setTextSize(14);
        int pads = Utilities.dpToPx(2);
        textView.setPadding(pads, 0, pads, 0);
        mainLayout.addView(textView, new LinearLayout.LayoutParams(fldCol, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the sub-type menu for a field view. Date views offer date, date and time, time, and
     * partial date; choice views offer radio or select; label views offer label, image label or
     * help button. Any other view gets null.
     */
    public static LinearLayout getSubOptions(View fldView, View.OnClickListener pClick) {
        Map<String, Integer> subMap = null;
        String tag = null;

        Context context = fldView.getContext();
        LinearLayout linearLayout = null;
        if ((fldView instanceof DateTimeView) || (fldView instanceof PartialDateView)) {

            // A LinkedHashMap keeps the choices in insertion order, and its values become view ids
            // that act as type codes. That is why the codes can skip numbers, as in 0, 1, 3, 5.
            subMap = new LinkedHashMap<>();
            subMap.put(context.getString(R.string.date_only), 0);
            subMap.put(context.getString(R.string.date_and_time), 1);
            subMap.put(context.getString(R.string.time_only), 3);
            subMap.put(context.getString(R.string.partial_date), 5);
            tag = "DateType";

        } else if ((fldView instanceof RadioView) || (fldView instanceof SelectView)) {
            subMap = new LinkedHashMap<>();
            subMap.put(context.getString(R.string.radio), 0);
            subMap.put(context.getString(R.string.select), 1);
            tag = "Type";

        } else if (fldView instanceof LabelView) {
            subMap = new LinkedHashMap<>();
            subMap.put(context.getString(R.string.label), 0);
            subMap.put(context.getString(R.string.image_label), 1);
            subMap.put(context.getString(R.string.help_button), 3);
            tag = "Label";

        }

        if (subMap == null) { return null; }


        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int pads = Utilities.dpToPx(7);

        for (Map.Entry<String, Integer> pair : subMap.entrySet()) {
            TextView textView = new TextView(context);
            String key = pair.getKey();
            int value = pair.getValue();

            textView.setText(key);
            textView.setId(value);
            textView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            // Every item in one menu has the same group tag, so a shared click listener can use
            // the tag to tell which menu was tapped and the id to tell which choice.
            textView.setTag(tag);
            textView.setOnClickListener(pClick);
            textView.setPadding(pads,pads,pads,pads);
            textView.setTextColor(Color.BLACK);

            linearLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return linearLayout;
    }

    /**
     * Returns a new array with the items at pos1 and pos2 swapped. For example, [a, b, c] with 0
     * and 2 gives [c, b, a]. A null or empty input is returned as it is.
     */
    public static JSONArray swapJsonArray(JSONArray list, int pos1, int pos2) {
        JSONArray copyArray = new JSONArray();

        if (list != null) {
            try {

                if (list.length() == 0) {
                    return list;
                }

                List<Object> tempList = new ArrayList<>();
                for(int x=0; x<list.length(); x++) {
                    tempList.add(list.get(x));
                }
                // An index out of range throws here, before any item is copied. The exception is
                // logged and an empty array is returned.
                Collections.swap(tempList, pos1, pos2);

                for (Object object: tempList ) {
                    copyArray.put(object);
                }

            } catch (Exception e) {
                Log.e("swapJsonArray", e.toString());
            }
        } else {
            return list;
        }


        return copyArray;
    }

    /**
     * Makes the view keep drags from a scrolling parent. On ACTION_DOWN the parent is told not to
     * intercept touch events, and on ACTION_UP the parent may intercept again.
     */
    public static void addOnTouchListener(View view) {
        view.setOnTouchListener((view1, motionEvent) -> {
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_UP:
                    view1.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    view1.getParent().requestDisallowInterceptTouchEvent(true);
            }
            // The event is still passed to the view's own onTouchEvent, so it keeps its normal
            // behavior. Returning true then consumes the event.
            view1.onTouchEvent(motionEvent);
            return true;
        });
    }

    /**
     * Reads the int "value" of the item at indx. The result is -1 when the array is null or empty,
     * when indx is out of range, or when the key is missing or not a number. Those errors are
     * logged only.
     */
    public static int getValue(JSONArray dataArray, int indx) {
        int iValue = -1;
        if (dataArray != null) {

            try {
                if (dataArray.length() != 0) {
                    JSONObject levelObj = dataArray.getJSONObject(indx);
                    iValue = levelObj.getInt("value");
                }
            } catch (Exception e) {
                Log.e("C_getValue", e.toString());
            }
        }
        return iValue;
    }

    /**
     * Reads the "text" of the item at indx. It returns "" in the same failure cases where getValue
     * returns -1.
     */
    public static String getText(JSONArray dataArray, int indx) {
        String iText = "";
        if (dataArray != null) {

            try {
                if (dataArray.length() != 0) {
                    JSONObject levelObj = dataArray.getJSONObject(indx);
                    iText = levelObj.getString("text");
                }
            } catch (Exception e) {
                Log.e("C_getText", e.toString());
            }
        }
        return iText;
    }

    /**
     * Packs the export request under the keys that exportFile reads back. The two methods must
     * keep these key names in step.
     */
    public static Bundle exportBundle(Info pInfo, int docType, int hold_id, String fName) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Info", pInfo);
        bundle.putInt("docType", docType);
        bundle.putInt("hold_id", hold_id);
        bundle.putString("expFileName", fName);

        return bundle;
    }

    /**
     * Downloads a report and passes it to prepareFile. A null bundle does nothing. With the base
     * wsURL written as B, docType -3 and hold_id 12, the request is B/image/-3/12/-1.
     */
    public static void exportFile(FragmentActivity activity, Bundle bundle, AlertDialog pDialog) {
        if (bundle != null) {

            try {
                // The TK-Reports folder is deleted and created again through General before each
                // download starts.
                General.deleteFolder("TK-Reports");
                General.createFolder("TK-Reports");

                Info mInfo = bundle.getParcelable("Info");
                int docType = bundle.getInt("docType");
                int hold_id = bundle.getInt("hold_id");
                String fName = bundle.getString("expFileName");

                String gURL = String.format("%s/image/%s/%s/-1", mInfo.wsURL, docType, hold_id);

                // The dialog is shown before the request and dismissed first thing in the
                // callback, whether the download worked or not. Only a successful result goes on
                // to prepareFile.
                pDialog.show();
                APIHelper apiHelper = new APIHelper(activity, mInfo);
                apiHelper.downLoadFile(gURL, (oLResult, bResult) -> {
                    pDialog.dismiss();

                    if (bResult) {
                        prepareFile(oLResult, activity, mInfo.userEmail, fName, docType);
                    }
                });


            } catch (Exception e) {
                Log.e("C_Export", e.toString());
            }
        }
    }

    /**
     * Empty or null downloads are dropped with no message. A failed write shows a "Failed to
     * Download" toast here, as well as the toast raised inside writeBytesToFileClassic.
     */
    private static void prepareFile(byte[] result, Context context, String UserEmail, String fName, int docType) {
        if (result != null && result.length > 0) {
            try {
                writeBytesToFileClassic(result, context, fName);
                displaySharingMenu(context, UserEmail, fName, docType);
            } catch (Exception e) {
                Toast.makeText(context, "Failed to Download", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the share chooser for an email to the user's own address. The subject and body come
     * from getBody, and the report file is attached.
     */
    private static void displaySharingMenu(Context context, String UserEmail, String fName, int docType) {
        try {
            String[] mBodys = getBody(context, docType);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{UserEmail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mBodys[0]);
            emailIntent.putExtra(Intent.EXTRA_TEXT, mBodys[1]);

            emailIntent.setType("application/excel");
            // FLAG_GRANT_READ_URI_PERMISSION lets the app that receives the intent read the
            // content URI, even though the file sits in this app's private storage.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The file is looked up in files/Reports, the same place writeBytesToFileClassic
            // writes it.
            File rootPath = new File(context.getFilesDir() + File.separator + "Reports");
            File lSHeet = new File(rootPath, fName);
            if (lSHeet.exists() && lSHeet.canRead()) {
                // The authority is the package name plus a fixed suffix, and it must match a
                // FileProvider declared in the manifest. If it does not, getUriForFile throws and
                // the catch below shows the error toast.
                Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                        ".my.package.name.provider", lSHeet);
                emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                context.startActivity(Intent.createChooser(emailIntent, "Choose Provider"));
            } else {
                Toast.makeText(context, "File Could not be Generated", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            Toast.makeText(context, String.format("Something went Wrong %n - %s", ex.toString()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the bytes to files/Reports/fName. FileOutputStream is opened without append, so an
     * existing file is overwritten from the start.
     */
    private static void writeBytesToFileClassic(byte[] result, Context context, String fName) throws Exception {
        File rootPath = new File(context.getFilesDir() + File.separator + "Reports");
        if (rootPath.exists()) {
            if(rootPath.delete()) { Log.e("Directory", "Deleted"); }
            rootPath.mkdir();
        } else {
            rootPath.mkdir();
        }

        File lSHeet = new File(rootPath, fName);
        if (!lSHeet.exists()) {
            boolean bCreate = lSHeet.createNewFile();
            if (bCreate) {
                Log.e("File", "Created" + bCreate);
            }
        }

        try (FileOutputStream fWriter = new FileOutputStream(lSHeet)) {
            fWriter.write(result);
            fWriter.flush();
        } catch (IOException e) {
            // The toast is shown and the IOException is then thrown again, so prepareFile also
            // sees the failure.
            Toast.makeText(context, "Download Failed".concat(e.toString()), Toast.LENGTH_LONG).show();
            throw e;
        }
    }

    /**
     * Returns the subject and body as a two-item array. Codes -1 to -11 have their own body text.
     * For -12 to -22 the body is the find_attached_report string formatted with the subject. Any
     * other code gives {null, null}.
     */
    private static String[] getBody(Context context, int docType) {
        String mBody = null;
        String mSubject = null;

        switch (docType) {
            case -1 -> {
                mSubject = context.getString(R.string.site_user_audit_report);
                mBody = context.getString(R.string.find_attached_site_user_audit_report);
            }
            case -2 -> {
                mSubject = context.getString(R.string.external_variable_dependencies);
                mBody = context.getString(R.string.find_attached_external_variable);
            }
            case -3 -> {
                mSubject = context.getString(R.string.randomization_allocs);
                mBody =  context.getString(R.string.find_attached_randomization_alloc);
            }
            case -4 -> {
                mSubject = context.getString(R.string.data_dictionary);
                mBody = context.getString(R.string.find_attached_data_dictionary_report);
            }
            case -5 -> {
                mSubject = context.getString(R.string.subject_record_change_audit);
                mBody = context.getString(R.string.find_attached_subject_record);
            }
            case -6 -> {
                mSubject = context.getString(R.string.subject_TNX_audit);
                mBody = context.getString(R.string.find_attached_subject_transaction_audit);
            }
            case -7 -> {
                mSubject = context.getString(R.string.monitor_report);
                mBody = context.getString(R.string.find_attached_monitor_report);
            }
            case -8 -> {
                mSubject = context.getString(R.string.role_by_rights);
                mBody = context.getString(R.string.find_attached_role_by_rights);
            }
            case -9 -> {
                mSubject = context.getString(R.string.inventory_report);
                mBody = context.getString(R.string.find_attached_inventory_report);
            }
            case -10 -> {
                mSubject = context.getString(R.string.queries_report);
                mBody = context.getString(R.string.find_attached_my_queries_report);
            }
            case -11 -> {
                mSubject = context.getString(R.string.study_event_report);
                mBody = context.getString(R.string.find_attached_study_form);
            }
            case -12 -> mSubject = context.getString(R.string.rights_audit);
            case -13 -> mSubject = context.getString(R.string.query_summary_table);
            case -14 -> mSubject = context.getString(R.string.file_repository);
            case -15 -> mSubject = context.getString(R.string.blinded_field_audit);
            case -16 -> mSubject = context.getString(R.string.user_signin_audit);
            case -17 -> mSubject = context.getString(R.string.ver_override_audit);
            case -18 -> mSubject = context.getString(R.string.missed_visits);
            case -19 -> mSubject = context.getString(R.string.saved_draft_records);
            case -20 -> mSubject = context.getString(R.string.data_changes_with_out_reason);
            case -21 -> mSubject = context.getString(R.string.open_queries_list);
            case -22 -> mSubject = context.getString(R.string.CRFs_awaiting_review);
        }
        // The fallback body is used only when a subject was found, so an unknown code leaves both
        // items null.
        if (mBody == null && mSubject != null)
            mBody = context.getString(R.string.find_attached_report, mSubject);
        return new String[]{mSubject, mBody};
     }

     /**
      * Recursively enables or disables every child and grandchild of vg, but not vg itself.
      * Disabled views are shown at 0.8 alpha, and enabled views go back to full opacity.
      */
     public static void enableControls(boolean enabled, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enabled);
            child.setAlpha(enabled ? 1F : 0.8F);
            if (child instanceof ViewGroup) {
                enableControls(enabled, (ViewGroup)child);
            }
        }
    }

    /**
     * Deletes files/fName. File.delete works only on a file or an empty directory, and the log
     * line is written only when the delete succeeds. Errors are logged, never thrown.
     */
    public static void deleteInternalFolders(Context context, String fName) {
        try {
            File rootPath = new File(context.getFilesDir() + File.separator + fName);
            if (rootPath.exists()) {
                if(rootPath.delete()) {Log.e("Directory", "Deleted" + fName); }
            }
        } catch (Exception e) {
            Log.e("Dle_folder", e.toString());
        }
    }

    /**
     * Prepares the Reports folder and returns the text path filesDir/Reports/fName without
     * creating the file. Any exception gives "".
     */
    public static String getPath(Context context, String fName) {
        String mPath;

        try {
            File rootPath = new File(context.getFilesDir() + File.separator + "Reports");
            if (rootPath.exists()) {
                if(rootPath.delete()) { Log.e("Directory", "Deleted"); }
                rootPath.mkdir();
            } else {
                rootPath.mkdir();
            }

            mPath = String.format("%s/Reports/%s", context.getFilesDir(), fName);
        } catch (Exception e) {
            Log.e("C_mkfile", e.toString());
            mPath = "";
        }
        return mPath;
    }

    /**
     * Same folder preparation as getPath, but it returns a File and creates the file when it is
     * missing. The File is returned even if createNewFile returned false. The result is null only
     * when an exception happens before the File object is made.
     */
    public static File makeFile2(Context context, String fName) {
        File lSHeet = null;

        try {
            File rootPath = new File(context.getFilesDir() + File.separator + "Reports");
            if (rootPath.exists()) {
                if(rootPath.delete()) { Log.e("Directory", "Deleted"); }
                rootPath.mkdir();
            } else {
                rootPath.mkdir();
            }

            lSHeet = new File(rootPath, fName);
            if (!lSHeet.exists()) {
                boolean bCreate =  lSHeet.createNewFile();
                if (bCreate) { Log.e("File", "Created" + bCreate); }
            }
        } catch (Exception e) {
            Log.e("C_mkfile", e.toString());
        }
        return lSHeet;
    }

    /**
     * Writes the bytes to the Reports folder using mURL as the file name. Any existing file is
     * deleted first. A write error is logged and not thrown, so callers cannot tell whether the
     * write worked.
     */
    public static void createFile(Context context, String mURL, byte[] result) {
        File oFile = new File(Common.getPath(context, mURL));
        if (oFile.exists()) {
            if (!oFile.delete()) {
                Log.e("C_createFile", "Failed");
            }
        }

        try (FileOutputStream fWriter = new FileOutputStream(oFile.getPath())) {
            fWriter.write(result);
            fWriter.flush();
        } catch (IOException e) {
            Log.e("C_createFile", e.toString());
        }
    }

    /**
     * Works like makeFile2, but the folder under getFilesDir() is the folderName argument instead
     * of the fixed Reports folder.
     */
    public static File mkFile(Context context, String folderName, String mFileName) {

        File oFile = null;
        try {
            File rootPath = new File(context.getFilesDir() + File.separator + folderName);
            if (rootPath.exists()) {
                if(rootPath.delete()) { Log.e("Directory", "Deleted"); }
                rootPath.mkdir();
            } else {
                rootPath.mkdir();
            }

            oFile = new File(rootPath, mFileName);
            if (!oFile.exists()) {
                boolean bCreate =  oFile.createNewFile();
                if (bCreate) { Log.e("File", "Created" + bCreate); }
            }
        } catch (Exception e) {
            Log.e("C_mkfile", e.toString());
        }
        return oFile;
    }

    /**
     * Note the parameter order is the reverse of the first getFileName overload. For content URIs
     * this one prefers the DATA column, which holds a file path, and falls back to DISPLAY_NAME
     * only when that column is absent. The text found is parsed as a Uri, and its last path
     * segment is returned.
     */
    @SuppressLint("Range")
    public static String getFileName(Context context, Uri uri) {
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            try(Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if(columnIndex == -1) {columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);}

                    String string = cursor.getString(columnIndex);
                    // A null column value returns null at once. For example, a DATA value of
                    // "/storage/DCIM/a.jpg" gives "a.jpg".
                    if (string != null) {
                        uri = Uri.parse(string);
                    } else {
                        return null;
                    }
                }
            }
        }
        // Non-content URIs, and queries that return no row, fall through to the last segment of
        // the original URI's own path.
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            path = path.substring(cut + 1);
        }
        return path;
    }

    /**
     * Returns its argument unchanged, so null in gives null out.
     */
    public static String valueOf(String s) {
        return s;
    }

}
